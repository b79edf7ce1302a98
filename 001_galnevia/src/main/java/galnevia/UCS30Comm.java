/*
 * Adapts a tortaria.Main instance to the GenericComm interface, so every device operation is
 * passed to that object. Device lists come from findUCS30 or getAllUCS30s, openComm opens only a
 * name found in the current list, and command, query and channel reads go through synchronized
 * methods so calls from several threads reach the device one at a time.
 */
package galnevia;

public class UCS30Comm extends GenericComm{
   tortaria.Main    ucs30_comm;

   public UCS30Comm () {
      super();
      ucs30_comm = new tortaria.Main();
      device_name = null;
   }

   public synchronized String[] getLocalDevices() {
      String [] dev = ucs30_comm.findUCS30();
      // A one-element array holding only null means no device was found, and it is returned as
      // null so callers test a single case.
      if ( (dev.length == 1) && (dev[0] == null) ) {
         return null;
      }
      return dev;
   }

   public synchronized String[] updateDevices() {
      String [] dev = ucs30_comm.getAllUCS30s();
      if ( (dev.length == 1) && (dev[0] == null) ) {
         return null;
      }
      return dev;
   }

   public boolean openComm (String s) {
      // The name is checked against a fresh search, so a device missing from the current list is
      // refused without being opened.
      String [] device = ucs30_comm.findUCS30();
      if (device == null) {
         return false;
      }
      for (int i=0; i< device.length; ++i) {
         if (s.equals(device[i])) {
            // device_name is stored before openMCA runs, so it keeps the name even when the open
            // then fails.
            device_name = s;
            return ucs30_comm.openMCA(device[i]);
         }
      }
      return false;
   }

   public void closeComm () {
      ucs30_comm.closeMCA();
   }

   synchronized public boolean issueCommand (final String command) {
      return (ucs30_comm.issueCommand(command));
   };

   synchronized public String issueQuery (final String command) {
      return (ucs30_comm.issueQuery(command));
   };

   synchronized public long[] readChannels (int starting_channel, int ending_channel) {
      return ucs30_comm.readChannels2(starting_channel,ending_channel);
   }

   public String getDeviceName () {
      return device_name;
   }

   synchronized public boolean isCommOpen () {
      return true;
   }

   public int getDeviceID () {
      return -1;
   }

   public String getUsageDescription () {
      // Joins the device name and the process ID of the open connection with a space, giving text
      // that can be traced to a process later checked with isPIDInUse.
      return( this.getDeviceName() + " " + ucs30_comm.getProcessID() );
   }

   public static boolean isPIDInUse (int pid) {
      return tortaria.Main.isProcessActive(pid);
   }

}
