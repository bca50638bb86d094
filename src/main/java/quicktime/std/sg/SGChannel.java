package quicktime.std.sg;

import com.apple.mrj.macos.carbon.CarbonAccess;
import com.apple.mrj.macos.carbon.CarbonEventClient;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.SampleDescription;
import quicktime.std.movies.media.UserData;
import quicktime.util.QTUtils;

/**   
 * All classes that represent a sequence grabber channel extend the SGChannel class.
 */
public abstract class SGChannel extends quicktime.std.comp.Component implements QuickTimeLib {

	private static Object linkage;
	/**
	 * The grabber this channel belongs to. It is cleared to null by disposeChannel.
	 */
	private SequenceGrabber owner;
  static {
    new PrivelegedAction().establish();
  }
  	static class PrivelegedAction {
		void establish() {

      java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {

        public Object run() {
          linkage = QTNative.linkNativeMethods(SGChannel.class);
          return null;
        }
      });
    }
  }

	/**
	 * Wraps a channel id that already exists, such as one handed to a data callback.
	 */
	SGChannel(int id, SequenceGrabber s) throws StdQTException { 
		super(id, s);
		setOwner(s);
		}
	/**
	 * Creates a new channel of type channelType inside the grabber. allocate runs before the
	 * superclass constructor because the native id is its argument.
	 */
	SGChannel(SequenceGrabber s, int channelType) throws StdQTException {
		super(allocate(s, channelType), s);
		setOwner(s);
		}

	/**
	 * The native call writes the new channel's id into channel.
	 */
	private static int allocate(SequenceGrabber g, int channelType) throws StdQTException {
		int[] channel = new int[1];
		StdQTException.checkError(SGNewChannel(ID(g), channelType, channel));
		return channel[0];
		}
	private static native int SGNewChannel(int sg, int channelType, int[] channel);
	
	private void setOwner(SequenceGrabber s) throws StdQTException {
		if (s == null) throw new StdQTException(-50); // paramErr
		owner = s;
		}

	/**
	 * Only the owning grabber may dispose the channel. The native ref and owner are cleared only
	 * after the native call is checked, so they stay in place if that check throws.
	 */
	void disposeChannel(SequenceGrabber s) throws StdQTException {
		if (owner != s) throw new StdQTException(-50); // paramErr
		StdQTException.checkError(SGDisposeChannel(ID(owner), _ID()));
		setNR(0);
		owner = null;
		}
	static private native int SGDisposeChannel(int grab, int c);
	
	abstract SampleDescription makeDescription() throws QTException;
	
/**   
 * Returns the sample description of the data being recorded to this channel.
 * @return This method returns a SampleDescription object.
 */
	public final SampleDescription getSampleDescription() throws QTException {
		// The subclass supplies an empty description of its own type for the native call to fill,
		// so the result can be cast to that type.
		SampleDescription sd = makeDescription();
		StdQTException.checkError(SGGetChannelSampleDescription(_ID(), ID(sd)));
		return sd;
	}
	static private native int SGGetChannelSampleDescription(int c, int h);
	
	public SequenceGrabber getSequenceGrabber() {return owner; }
	
	public void settingsDialog() throws StdQTException {

		// When isCurrentOS(4) holds, the dialog call goes through CarbonAccess and its Integer
		// result is unwrapped. Otherwise it runs while holding QTNative.globalsLock.
		if(QTSession.isCurrentOS(4)) {
			final int channelId = _ID();
			// A null list with a count of 0 means no extra panels.
			final int[] panelListPtr = null;
			int errorcode = ((Integer)CarbonAccess.invokeCarbonEventClient(new CarbonEventClient() {
					public Object invoke() {
						int errorcode = SGSettingsDialog(ID(owner), channelId, (short)0, panelListPtr, 0, 0, 0);
						return new Integer(errorcode);
					}
				})).intValue();
			StdQTException.checkError(errorcode);
		}
		else {
			synchronized (QTNative.globalsLock) {
				StdQTException.checkError(SGSettingsDialog(ID(owner), _ID(), (short)0, null, 0, 0, 0));
			}
		}
	}
	
/**   
 * Brings up the settings dialog box for this channel.
 */
	public void settingsDialog(int flags, quicktime.std.comp.Component[] panels) throws StdQTException {

		// Each panel is passed to native code by its id. A null panels array gives a null list and
		// a count of 0. The count is narrowed to a short at the call.
		final int panelList[];
		int numPanels = 0;
		if (panels != null) {
			numPanels = panels.length;
			panelList = new int[numPanels];
			for (int i = 0; i < numPanels; i++)
				panelList[i] = ID(panels[i]);
		} else {
			panelList = null;
		}
		final int channelId = _ID();
		// Locals are copied into finals so the anonymous CarbonEventClient can capture them.
		final int f_flags = flags;
		if(QTSession.isCurrentOS(4)) {	
			final int fnumPanels = numPanels;
			final int[] fpanelListPtr = panelList;
			int errorcode = ((Integer)CarbonAccess.invokeCarbonEventClient(new CarbonEventClient() {
					public Object invoke() {
						int errorcode = SGSettingsDialog(ID(owner), channelId, (short)fnumPanels, fpanelListPtr, f_flags, 0, 0);
						return new Integer(errorcode);
					}
				})).intValue();
			StdQTException.checkError(errorcode);
		}
		else {
			synchronized (QTNative.globalsLock) {
				StdQTException.checkError(SGSettingsDialog(ID(owner), _ID(), (short)numPanels, panelList, flags, 0, 0));
			}
		}
	}
	private static native int SGSettingsDialog(int g,int c, short numPanels, int[] panels, int flags, int filter, int refCon);

/**   
* Specifies the data source for a given channel.
* @param name       A String  data type that contains the name of the data source; this is normally obtained from a call to the getDataSourceName method.
* @param deviceType An integer that specifies the type of this device.
* @see quicktime.std.sg.SGChannel#getDataSourceName
*/
public void setDataSourceName(String name, int deviceType) throws StdQTException {
	// The name is passed to native code as a Pascal string of at most 255 characters.
	StdQTException.checkError(SGChannelSetDataSourceName(_ID(), QTUtils.String2PString(name, 255), deviceType));
	}
private static native int SGChannelSetDataSourceName(int channel, byte[] name, int deviceType);

/**   
* Gets the name of the current input source for a given channel.
* @return The getDataSourceName method returns a SGDataSourceInfo object that contains the name of the data source for the channel and flags describing the type of device.
* @see quicktime.std.sg.SGChannel#setDataSourceName
*/
public SGDataSourceInfo getDataSourceName() throws StdQTException {
	int[] device = new int[1];
	// 256 bytes hold the largest Pascal string: one length byte plus 255 characters.
	byte[] name = new byte[256];
	StdQTException.checkError(SGChannelGetDataSourceName(_ID(), name, device));
	return new SGDataSourceInfo(QTUtils.PString2String(name, 0), device[0]);
	}
	private static native int SGChannelGetDataSourceName(int channel, byte[] name, int[] device);
	
	
	public void setSettings(UserData ud) throws StdQTException {
		// The settings are applied with a flags value of 0.
		StdQTException.checkError(SGSetChannelSettings(ID(owner), _ID(), ID(ud), 0));
	}
	public UserData getSettings() throws StdQTException {
		return UserData.fromSGChannel(this);
	}

	private static native int SGSetChannelSettings(int g, int c, int ud, int flags);
	
	static private native int SGInitChannel(int channel, int owner);
	
    /**   
     * Specifies the usage mode for data that is being recorded to a sequence grabber channel.
     * @param usage An integer that specifies the usage mode for recording data to the channel.
     * @see #getUsage
     */
    public void setUsage(int usage) throws StdQTException {
    	StdQTException.checkError(SGSetChannelUsage(_ID(), usage));
    	}
    private static native int SGSetChannelUsage(int chan, int usage);
    
    /**   
     * Returns the usage mode currently in effect for data that is being recorded to a sequence grabber channel.
     * @return An integer value that specifies the current usage mode.
     * @see #setUsage
     */
    public int getUsage() throws StdQTException {
    	int[] ret = new int[1];
    	StdQTException.checkError(SGGetChannelUsage(_ID(), ret));
    	return ret[0];
    	}
    private static native int SGGetChannelUsage(int chan, int[] ret);
    
    public void setPlayFlags(int flags) throws StdQTException {
    	StdQTException.checkError(SGSetChannelPlayFlags(_ID(), flags));
    	}
    public int getPlayFlags() throws StdQTException {
    	int[] ret = new int[1];
    	StdQTException.checkError(SGGetChannelPlayFlags(_ID(), ret));
    	return ret[0];
    	}
    private static native int SGSetChannelPlayFlags(int chan, int flags);
    private static native int SGGetChannelPlayFlags(int chan, int[] ret);
    
	/**   
	* Specifies the device name to use for the grabber channel.
	* @param deviceName A String that contains the name of the device for this channel. This name must be in the device list. To obtain the device 
	* list, use the getDeviceList method.
	* @see quicktime.std.sg.SGChannel#getDeviceList
	*/
	public void setDevice(String deviceName) throws StdQTException {
		StdQTException.checkError(SGSetChannelDevice(_ID(), QTUtils.String2PString(deviceName, 255)));
		}
	private static native int SGSetChannelDevice(int channel, byte[] deviceName);
	
	public SGDeviceList getDeviceList(int flags) throws StdQTException {
		int[] list = new int[1];
		StdQTException.checkError(SGGetChannelDeviceList(_ID(), flags, list));
		return new SGDeviceList(list[0], null, owner);
		}
	private static native int SGGetChannelDeviceList(int chan, int flags, int[] list);

/**   
 * Gets the time scale for a sequence grabber channel.
 * @return An integer value that represents the time scale for this sequence grabber channel.
 */
	public int getTimeScale() throws StdQTException {
		int[] scale = { 0 };
		StdQTException.checkError(SGGetChannelTimeScale(_ID(), scale));
		return scale[0];
		}
	private static native int SGGetChannelTimeScale(int chan, int[] scale);

	/**   
	* Connects a channel to an output stream object.
	* @param out An SGOutput object that is associated with the channel.
	*/
	public void setOutput(SGOutput out) throws StdQTException {
		// The link is recorded by the SGOutput, not by this channel. A null out throws
		// NullPointerException.
		out.setChannel(this);
		}
    
}
