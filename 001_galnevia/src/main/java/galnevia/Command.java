package galnevia;

// The class Command is an abstract class for Command design pattern used
// in MCA to provide undo and redo to the user.

public abstract class Command {

  // We need to have access to our MVC structure.
  SpectrumMVC spectrum_mvc;

  public
  Command() {

  }

  /**
   * Each subclass undoes and redoes its own change. The description labels the popup menu entries.
   */
  public abstract
  void undoCommand();
  public abstract
  void redoCommand();

  public abstract
  String getCommandDescription();

}
