package galnevia;

import java.util.Stack;

// CommandStack is class used to hold and allow for the undo operation.
// The basic idea is that there are two stacks, one that show undoable
// events and one showing redoable events.  Both stacks start out sized
// to 16 empty slots, but that is just a default number.

public class CommandStack {

  SpectrumMVC spectrum_mvc;
  
  Stack<Command> undo_command_stack;
  Stack<Command> redo_command_stack;
  
  public
  CommandStack(SpectrumMVC mvc) {
    spectrum_mvc = mvc;
    // setSize(16) fills each stack with 16 null slots. A null top is read as nothing to undo or
    // redo, which is why the results of pop and peek are checked for null.
    undo_command_stack = new Stack<Command>();
    undo_command_stack.setSize(16);
    redo_command_stack = new Stack<Command>();
    redo_command_stack.setSize(16);
  }

  public
  void addNewCommand(Command c) {
    // The undo entry is updated directly, since c is known to be the new top.
    undo_command_stack.push(c);
    redo_command_stack.setSize(16);	// a new command ends what could be redone: back to the 16 empty slots
    spectrum_mvc.gui.popup_menu.updateUndoMessage(c.getCommandDescription());
    spectrum_mvc.gui.popup_menu.toggleUndoROI(true);
  }

  public
  void undoCommand() {
    Command c;

    c = undo_command_stack.pop();
    if (c != null) {
      c.undoCommand();
      // Moving the command onto the other stack is what lets it be redone, or undone again, later.
      // Both menu entries are refreshed because both tops changed.
      redo_command_stack.push(c);
      peekAtUndo();
      peekAtRedo();
    }
  }

  public
  void redoCommand() {
    Command c;

    c = redo_command_stack.pop();
    if (c != null) {
      c.redoCommand();
      undo_command_stack.push(c);
      peekAtUndo();
      peekAtRedo();
    }
  }

  protected
  void peekAtUndo() {
    Command c;

    c = undo_command_stack.peek();
    if (c != null) {
      spectrum_mvc.gui.popup_menu.updateUndoMessage(c.getCommandDescription());
      spectrum_mvc.gui.popup_menu.toggleUndoROI(true);
    }
    else {
      spectrum_mvc.gui.popup_menu.updateUndoMessage("");
      spectrum_mvc.gui.popup_menu.toggleUndoROI(false);
    }
  }

  protected
  void peekAtRedo() {
    Command c;

    c = redo_command_stack.peek();
    if (c != null) {
      spectrum_mvc.gui.popup_menu.updateRedoMessage(c.getCommandDescription());
      spectrum_mvc.gui.popup_menu.toggleRedo(true);
    }
    else {
      spectrum_mvc.gui.popup_menu.updateRedoMessage("");
      spectrum_mvc.gui.popup_menu.toggleRedo(false);
    }
  }
    
}
