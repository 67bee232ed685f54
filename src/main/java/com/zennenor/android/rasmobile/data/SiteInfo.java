/*
 * Models one saved device site as a list item: login, network address, ports, a six-byte MAC,
 * capability flags and a two-factor status. Sites are built from constructor defaults, from the
 * demo factory in create, from a discovered RDeviceInfo through updateFrom, or by parsing the
 * SITEINFO XML that SiteInfoSerializer writes. The password is stored in clear in memory but
 * passes through PrefixCipher when it is written out; an older plain PASSWORD element is still
 * read through LegacyCipher. Changing the MAC of a site that already had one resets tfaStatus to
 * registration mode, so TFA state follows the physical device.
 */
package com.zennenor.android.rasmobile.data;

import android.util.Log;

import com.zennenor.android.rasmobile.BuildInfo;
import com.zennenor.android.rasmobile.OemIdType;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.zennenor.android.rasmobile.util.AesCrypto;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.util.HexUtil;
import com.zennenor.android.redx.util.REncryptor;

import java.util.Arrays;

public final class SiteInfo extends ListItem {
	
	/**
	 * Supplies the built-in demo sites; which implementation is used is chosen once per call by
	 * getProvider.
	 */
	public interface SiteProvider {
		SiteInfo getCxDemo();
		SiteInfo getLsDemo();
		SiteInfo getLxDemo();
	}
	
	/**
	 * Gives no demo sites: every getter returns null, so callers must null-check before adding a
	 * demo site.
	 */
	private static class NullSiteProvider implements SiteProvider {
		@Override
		public SiteInfo getCxDemo() { return null; }
		@Override
		public SiteInfo getLsDemo() { return null; }
		@Override
		public SiteInfo getLxDemo() { return null; }
	}

	/**
	 * Each call builds a fresh SiteInfo, so callers can change the returned demo site without
	 * affecting later calls.
	 */
	private static class DemoSiteProvider implements SiteProvider {
		@Override
		public SiteInfo getCxDemo() {
			// create stores its devicePort argument as port, and here 8300 differs from searchPort
			// 8302, so unity ends up false.
			SiteInfo site = SiteInfo.create("Brightline CX Demo", "user", "4321", "democx", "", true, 8300, 8302, 8303,  false);
			site.setFavorite(true);
			site.setLocked(true);
			return site;
		}
		@Override
		public SiteInfo getLsDemo() {
			SiteInfo site = SiteInfo.create("Brightline LS Demo", "user", "4321", "demols", "", true, 8016, 10019,  8116,  false);
			site.setFavorite(true);
			site.setLocked(true);
			return site;
		}
		@Override
		public SiteInfo getLxDemo() {
			SiteInfo site = SiteInfo.create("Brightline LX Demo", "user", "4321", "demolx", "", true, 8016, 10019,  8116,  false);
			site.setFavorite(true);
			site.setLocked(true);
			return site;
		}
	}
	
	private final static String TAG = SiteInfo.class.getSimpleName();

	private String userId;
	private String password; // up to 32 characters.
	private String address;
	private int devicePort;
	private int port;
	private int searchPort;
	private int audioPort;
	/**
	 * Always six bytes; every setter copies into this array rather than replacing it, and all
	 * zeros means no MAC is known.
	 */
	private byte[] macAddress = new byte[6];
	private int addressType;
	private int gateway;
	private int subnetMask;
	private int cameraCount;
	private int zoneId; // not used.	
	private boolean supportsPush;
	private boolean usedVrns;
    private boolean usePushService;
    private boolean unity;
    private boolean passwordEncrypted;
    private String model;
    private String productName;
    private int deviceType;
    private boolean supportsTfa;
    /**
     * Holds a TwoFactorMode value; it starts as Register and goes back to Register whenever setMac
     * sees a different, non-zero MAC.
     */
    private int tfaStatus;
	
	// Returns the second value unless it is zero.
	private static int valueOrDefault(int value, int defaultValue) {
		// In updateFrom the site's own port is passed first and the device's second, so a
		// device-reported 8016 replaces the site's 8200, while a device-reported 0 leaves 8200 in
		// place.
		return defaultValue == 0 ? value : defaultValue;
	}
    
	/**
	 * Makes an independent copy: the MAC bytes are copied into the new object's own array, so
	 * changing one object's MAC never changes the other's.
	 */
	public static SiteInfo copyOf(SiteInfo other) {
	    SiteInfo copy = new SiteInfo();
	    copy.copyFrom(other);
	    return copy;
	}
	

    /**
     * Starts from constructor defaults, so any port the device reports as zero keeps its default
     * value.
     */
    public static SiteInfo fromDeviceInfo(RDeviceInfo deviceInfo) {
        SiteInfo site = new SiteInfo();
        updateFrom(site, deviceInfo);
        return site;
    }

    /**
     * Name, user, password, address and MAC come from the arguments; the remaining fields keep
     * their constructor defaults.
     */
    public static SiteInfo create(final String name, final String userId,
            final String password, final String address,
            final String macAddress, final boolean usedVrns, final int devicePort,
            final int searchPort, final int audioPort, final boolean usePushService) {
        SiteInfo site = new SiteInfo();
        site.setName(name);
        site.setUserId(userId);
        site.setPassword(password);

        site.setAddress(address);
        site.setMacAddress(macAddress);
        site.setUsedVrns(usedVrns);
        // The devicePort argument goes into port; the devicePort field keeps its constructor
        // default.
        site.setPort(devicePort);
        site.setSearchPort(searchPort);
        site.setAudioPort(audioPort);
        site.setUsePushService(usePushService);
        site.setDeviceType(-1);
        // Marks the site as unity when the first port argument equals searchPort, for example 8016
        // and 8016; the demo sites pass different values and so stay false.
        site.setUnity(devicePort == searchPort);
        return site;
    }

    /**
     * Ports are merged so that non-zero device values win, while MAC, model, flags, camera count
     * and device type are overwritten as reported.
     */
    public static void updateFrom(SiteInfo site, final RDeviceInfo deviceInfo) {
        site.setDevicePort(valueOrDefault(site.getDevicePort(),
                deviceInfo.getDevicePort()));
        site.setPort(valueOrDefault(site.getPort(),
                deviceInfo.getPort()));
        site.setSearchPort(valueOrDefault(site.getSearchPort(),
                deviceInfo.getSearchPort()));
        site.setAudioPort(valueOrDefault(site.getAudioPort(),
                deviceInfo.getAudioPort()));
        // setMac runs before the string form is applied, so a real MAC change is seen while the
        // old MAC is still stored and tfaStatus is reset.
        site.setMac(deviceInfo.getMacAddress());
        site.setModel(deviceInfo.getModel());
        site.setProductName(deviceInfo.getProductName());
        // The MAC is set again from its string form; a string that is not 12 hex digits leaves the
        // MAC all zeros.
        site.setMacAddress(deviceInfo.getMacString());
        site.setUnity(deviceInfo.isUnity());
        site.setSupportsPush(deviceInfo.isSupportsPush());
        site.setCameraCount(deviceInfo.getCameraCount());
        // This later assignment replaces the productName set a few lines above, so
        // getProduct().toString() is the value that remains.
        site.setProductName(deviceInfo.getProduct().toString());
        site.setDeviceType(deviceInfo.getDeviceType());
        site.setSupportsTfa(deviceInfo.isSupportsTfa());
    }
	
	/**
	 * Throws IndexOutOfBoundsException if mac has fewer than six bytes; any bytes past the sixth
	 * are ignored.
	 */
	private void copyMac(byte[] mac) {
	    System.arraycopy(mac, 0, macAddress, 0, 6);
	}
    
    // Parses a 12-digit hex MAC, with or without dashes; anything else becomes all zeros.
    public void setMacAddress(String mac) {

        // A null argument throws NullPointerException here. Dashes are removed first, so
        // "00-1A-2B-3C-4D-5E" becomes "001A2B3C4D5E" before the length check.
        if (mac.contains("-")) {
            mac = mac.replaceAll("-", "");
        }

        // A wrong length, such as 11 digits or a colon-separated form, quietly yields an all-zero
        // MAC, which hasMac then reports as absent.
        if (mac.length() != 12) {
            mac = "000000000000";
        }

        byte[] bytes = new byte[6];
        for (int i=0; i<6; ++i) {
            // Combines two hex digits into one byte, high digit first: "1A" gives (1 << 4) + 10 =
            // 26.
            bytes[i] = (byte)((HexUtil.hexCharToValue(mac.charAt(i*2)) << 4) + HexUtil.hexCharToValue(mac.charAt(i*2+1)));
        }
        
        copyMac(bytes);
    }

	public static SiteInfo createEmpty() {
		return new SiteInfo();
	}

	/**
	 * Reads the OEM id on every call, so the same build always gets the same kind of provider.
	 */
	public static SiteProvider getProvider() {
		return OemIdType.OEM_ID_SPECO == BuildInfo.getOemId() ? new DemoSiteProvider() : new NullSiteProvider();
	}

	/**
	 * Private, so every instance comes from one of the static factories or from the serializer's
	 * newSiteInfo.
	 */
	private SiteInfo() {
		super(ListItem.ItemType.DEVICE);
		
		userId = "";
		password = "";

		address = "";
		// devicePort stays 8200 for every OEM; only the other three ports are overridden below.
		devicePort = 8200;
		port = 8016;
		searchPort = 10019;
		audioPort = 8116;
		zoneId = 0;
		supportsPush = false;
		usedVrns = false;
        usePushService = false;
        unity = false;
        passwordEncrypted = false;
        model = "";
        productName = "";
        deviceType = -1;
        supportsTfa = false;
        // A new site starts out needing TFA registration.
        tfaStatus = TwoFactorAuthenticator.TwoFactorMode.Register.value();
        
        // For this OEM the defaults become 8201, 8202 and 8203 in place of 8016, 10019 and 8116.
        if(OemIdType.OEM_ID_SPECO == BuildInfo.getOemId()) {
            port = 8201;
            searchPort = 8202;
            audioPort = 8203;
        }
	}
	
	/**
	 * Copies list-item state through the parent's setters, then every SiteInfo field, including
	 * ones the XML form does not store.
	 */
	private void copyFrom(SiteInfo other) {
        setName(other.getName());
        setPinned(other.isPinned());
        setLocked(other.isLocked());
        setFavorite(other.isFavorite());

        
		this.userId = other.userId;
		// Goes through setPassword, so the 32-character limit is applied again; the source passed
		// that check when its password was set.
		setPassword(other.password);
		this.address = other.address;
		this.devicePort = other.devicePort;
		this.port = other.port;
		this.searchPort = other.searchPort;
		this.audioPort = other.audioPort;
		// Copies the bytes into this object's array instead of sharing the other object's array.
		System.arraycopy(other.macAddress, 0, this.macAddress, 0, 6);
		this.addressType = other.addressType;
		this.gateway = other.gateway;
		this.subnetMask = other.subnetMask;
		this.cameraCount = other.cameraCount;
		this.zoneId = other.zoneId;
		this.supportsPush = other.supportsPush;
		this.usedVrns = other.usedVrns;
        this.usePushService = other.usePushService;
        this.unity = other.unity;
        this.passwordEncrypted = other.passwordEncrypted;
        this.model = other.model;
        this.productName = other.productName;
        this.deviceType = other.deviceType;
        this.supportsTfa = other.supportsTfa;
        this.tfaStatus = other.tfaStatus;

	}
	@Override
	public int getRowType() {
		// Fixed row type for device entries in the list adapter.
		return 1;
	}
	
	public String getModel() {
	    return this.model;
	}
	
	public String getProductName() {
	    return this.productName;
	}
	
	public int getDeviceType() {
	    return this.deviceType;
	}
	
	public boolean isSupportsTfa() {
        return this.supportsTfa;
    }
	
	public int getTfaStatus() {
	    return this.tfaStatus;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getMacString() {
		return formatMac(false);
	}
	
	/**
	 * Returns the live internal array, so writing to it changes this site's MAC directly.
	 */
	public byte[] getMacAddress() {
		return macAddress;
	}
	
	public boolean hasMac() {
		 // The null and length checks cannot fail for arrays set by this class; an all-zero MAC,
		 // such as the result of a bad string, counts as no MAC.
		 return macAddress != null && macAddress.length == 6 && ! (
				 macAddress[0] == 0 
				&& macAddress[1] == 0
				&& macAddress[2] == 0
				&& macAddress[3] == 0
				&& macAddress[4] == 0
				&& macAddress[5] == 0); 
	}
	
	public int getDevicePort() {
		return devicePort;
	}
	
	public int getPort() {
		return port;
	}

	public int getSearchPort() {
		return searchPort;
	}

	public int getAudioPort() {
		return audioPort;
	}

	public int getAddressType() {
		return addressType;
	}
	
	public int getCameraCount() {
		return cameraCount;
	}
	
	public boolean isSupportsPush() {
		return supportsPush;
	}
	
	public boolean isUsedVrns() {
		return usedVrns;
	}
    
    public boolean isUsePushService() {
        return this.usePushService;
    }
    
    public boolean isUnity() {
        return this.unity;
    }
    
    public boolean isPasswordEncrypted() {
        return this.passwordEncrypted;
    }

    /**
     * Enabled means using the push service with a known MAC, the same test SiteManager keeps its
     * enabled names by.
     */
    public boolean isEnabled() {
        return this.usePushService && hasMac();
    }

	// Passwords are stored encrypted together with the site name as prefix.
	private static final class PrefixCipher {
	    
	    /**
	     * Encrypts the Base64 of name plus password with the Base64 of the package name as key; if
	     * encryption throws, the plain password is returned and then written as is.
	     */
	    private static String encryptWithPrefix(String prefix, String origString)
	    {
	        String prefixed = prefix + origString;
	        String encryptedText = origString;
	        
	        try {
	             // The prefix binds the ciphertext to one site name, so renaming a site changes
	             // its stored ciphertext the next time it is serialized.
	             encryptedText = AesCrypto.encrypt(REncryptor.encodeBase64(BuildInfo.getPackageName()), REncryptor.encodeBase64(prefixed));
	        } catch (Exception e) {
	            // falls back to the unencrypted value
	        }

	        return encryptedText;
	    }
	    
	    /**
	     * Reverses encryptWithPrefix; on any exception the input is returned unchanged, so a plain
	     * stored password still reads back.
	     */
	    private static String decryptWithPrefix(String prefix, String encryptedString)
	    {
	        String decryptedText = encryptedString;
	        
	        try {
	            // If the decoded text does not start with the site name, decryptedText is left as
	            // the still-Base64 decrypted string, not the decoded one.
	            decryptedText = AesCrypto.decrypt(REncryptor.encodeBase64(BuildInfo.getPackageName()), encryptedString);
	            String decoded = REncryptor.decodeBase64(decryptedText);
	            
	            if(decoded.startsWith(prefix))
	            {
	                decryptedText = decoded.substring(prefix.length());
	            }
	            
	        } catch (Exception e) {
	            Log.e(TAG, "Oops, exception occurred during decryption");
	            e.printStackTrace();
	            decryptedText = encryptedString;
	        }

	        return decryptedText;
	    }
	}

	/**
	 * Reads the older PASSWORD element, which was encrypted with the plain package name as key and
	 * without the Base64 step.
	 */
	private static final class LegacyCipher {

	    private static String decryptLegacy(String prefix, String encryptedString){
	        
	        String decryptedText = encryptedString;
	        
	        try {
	            // Unlike PrefixCipher, no Base64 decoding happens after decryption here.
	            decryptedText = AesCrypto.decrypt(BuildInfo.getPackageName(), encryptedString);
	            
	            if(decryptedText.startsWith(prefix))
	            {
	                decryptedText = decryptedText.substring(prefix.length());
	            }
	            
	        } catch (Exception e) {
	            Log.e(TAG, "Oops, exception occurred during decryption");
	            e.printStackTrace();
	            decryptedText = encryptedString;
	        }

	        return decryptedText;
	    }
	}
    
	/**
	 * Writes a site as a flat SITEINFO element and reads it back field by field through the
	 * XmlElementHandler callbacks.
	 */
	public static final class SiteInfoSerializer extends XmlElementHandler {
		/**
		 * Stateless shared instance; all per-site state lives in the SiteInfo passed to each
		 * callback.
		 */
		private static SiteInfoSerializer self = new SiteInfoSerializer();
		public static SiteInfoSerializer getInstance(){return self;}
	
		/**
		 * devicePort and zoneId are not written, so a site read back from XML has the constructor
		 * values for them.
		 */
		private static String serialize(SiteInfo site) {
	
			StringBuffer sb = new StringBuffer();
	
			XmlElementHandler.appendOpenTag(sb, "SITEINFO");
	
			// NAME_WITH_BASE64 is written before the password because reading the password needs
			// the name already set as its decryption prefix.
			XmlElementHandler.appendElement(sb, "NAME_WITH_BASE64", REncryptor.encodeBase64(site.getName()));
			XmlElementHandler.appendElement(sb, "ADDRESS_WITH_BASE64", REncryptor.encodeBase64(site.address));
			XmlElementHandler.appendElement(sb, "MAC_ADDRESS",
					site.getMacString());
			XmlElementHandler.appendElement(sb, "USERID", site.userId);
			// Despite the element name, the value is the AES output from PrefixCipher, not plain
			// Base64 of the password.
			XmlElementHandler.appendElement(sb, "PASSWORD_WITH_BASE64", PrefixCipher.encryptWithPrefix(site.getName(), site.getPassword()));
	
			XmlElementHandler.appendBoolElement(sb, "USEDVRNS",
					site.usedVrns);
	
			XmlElementHandler.appendIntElement(sb, "PORT", site.port);
			XmlElementHandler.appendIntElement(sb, "SEARCH_PORT", site.searchPort);
			XmlElementHandler.appendIntElement(sb, "AUDIO_PORT", site.audioPort);
			
			XmlElementHandler.appendBoolElement(sb, "IS_USE_PUSH_SERVICE", site.usePushService);

			// Locked goes to IS_TOP_MOST, favorite to IS_NON_EDITABLE and pinned to IS_FAVORITE;
			// parseField uses the same mapping, so a save and reload keeps each flag.
			XmlElementHandler.appendBoolElement(sb, "IS_TOP_MOST", site.isLocked());
			XmlElementHandler.appendBoolElement(sb, "IS_NON_EDITABLE", site.isFavorite());
			XmlElementHandler.appendBoolElement(sb, "IS_UNITY", site.unity);
			XmlElementHandler.appendBoolElement(sb, "IS_FAVORITE", site.isPinned());

			
			XmlElementHandler.appendIntElement(sb, "ADDRESS_TYPE",
					site.addressType);
			XmlElementHandler.appendIntElement(sb, "GATEWAY",
					site.gateway);
			XmlElementHandler.appendIntElement(sb, "SUBNETMASK",
					site.subnetMask);
			XmlElementHandler.appendIntElement(sb, "CAMERA_COUNT",
					site.cameraCount);
            XmlElementHandler.appendElement(sb, "PRODUCT_NAME",
                    site.productName);
            XmlElementHandler.appendBoolElement(sb, "SUPPORT_PUSH",
                    site.supportsPush);
            XmlElementHandler.appendIntElement(sb, "DEVICE_TYPE",
                    site.deviceType);
            XmlElementHandler.appendBoolElement(sb, "SUPPORT_TFA",
                    site.supportsTfa);
            XmlElementHandler.appendIntElement(sb, "STATUS_TFA",
                    site.tfaStatus);
            XmlElementHandler.appendBoolElement(sb, "PASSWORD_ENCRYPTED",
                    site.passwordEncrypted);

			XmlElementHandler.appendCloseTag(sb, "SITEINFO");
	
			return sb.toString();
		}
	
		@Override
		protected String getElementName(){return "SITEINFO";}

		/**
		 * Field names match case-insensitively and unknown names are ignored. Integers that do not
		 * parse throw NumberFormatException, and every boolean except the exact text "0" reads as
		 * true, so "false" becomes true.
		 */
		protected void parseField(SiteInfo siteinfo, String fieldname, String value){
	
	        // Blank values are skipped, so the field keeps whatever newSiteInfo set.
	        if (value.trim().equals("")) {
	            return;
	        }
	        
	        if (fieldname.equalsIgnoreCase("NAME")) {
	            siteinfo.setName(value);
	        } else if (fieldname.equalsIgnoreCase("NAME_WITH_BASE64")) {
	            siteinfo.setName(REncryptor.decodeBase64(value));
	            
	        } else if (fieldname.equalsIgnoreCase("USERID")) {
	            siteinfo.setUserId(value);
	        } else if (fieldname.equalsIgnoreCase("PASSWORD")) {
	            // The decryption prefix is the name parsed so far, so NAME or NAME_WITH_BASE64
	            // must come first in the element.
	            String decryptedPass = LegacyCipher.decryptLegacy(siteinfo.getName(), value);
	
	            // The result is treated as a failure when it equals the input ignoring case, which
	            // happens when LegacyCipher catches an exception; the password is then left
	            // unchanged.
	            if(decryptedPass.equalsIgnoreCase(value)) {
	                Log.e(TAG, "Decryption failed to " + siteinfo.getName());
	            }
	            else {
	                siteinfo.setPassword(decryptedPass);
	            }
	        } else if (fieldname.equalsIgnoreCase("PASSWORD_WITH_BASE64")) {
	            // A name other than the one used at encryption leaves the password as the
	            // still-encoded decrypted text.
	            siteinfo.setPassword(PrefixCipher.decryptWithPrefix(siteinfo.getName(), value));
	        } else if (fieldname.equalsIgnoreCase("ADDRESS")) {
	            siteinfo.setAddress(value);
	        } else if (fieldname.equalsIgnoreCase("ADDRESS_WITH_BASE64")) {
	            siteinfo.setAddress(REncryptor.decodeBase64(value));
	
	        } else if (fieldname.equalsIgnoreCase("MAC_ADDRESS")) {
	            siteinfo.setMacAddress(value);
	        } else if (fieldname.equalsIgnoreCase("USEDVRNS")) {
	            // Written by appendBoolElement and read as "0" or anything else.
	            siteinfo.setUsedVrns(value.contentEquals("0") ? false : true);
	        } else if (fieldname.equalsIgnoreCase("PORT")) {
	            // Goes through setPort, so a stored value of 0 is kept; only updateFrom falls back
	            // to an existing value for zero ports.
	            siteinfo.setPort(Integer.valueOf(value).intValue());
	        } else if (fieldname.equalsIgnoreCase("SEARCH_PORT")) {
	            siteinfo.setSearchPort(Integer.valueOf(value).intValue());
	
	        } else if (fieldname.equalsIgnoreCase("AUDIO_PORT")) {
	            siteinfo.setAudioPort(Integer.valueOf(value).intValue());
	            
	        } else if (fieldname.equalsIgnoreCase("IS_USE_PUSH_SERVICE")) {
	            siteinfo.setUsePushService(value.contentEquals("0") ? false : true);
	        } else if (fieldname.equalsIgnoreCase("IS_TOP_MOST")) {
	            siteinfo.setLocked(value.contentEquals("0") ? false : true);
	        } else if (fieldname.equalsIgnoreCase("IS_NON_EDITABLE")) {
	            siteinfo.setFavorite(value.contentEquals("0") ? false : true);
	        } else if (fieldname.equalsIgnoreCase("IS_UNITY")) {
	            siteinfo.setUnity(value.contentEquals("0") ? false : true);
	        } else if (fieldname.equalsIgnoreCase("IS_FAVORITE")) {
	            siteinfo.setPinned(value.contentEquals("0") ? false : true);
	            
	        } else if (fieldname.equalsIgnoreCase("ADDRESS_TYPE")) {
	            siteinfo.setAddressType(Integer.valueOf(value).intValue());
	        } else if (fieldname.equalsIgnoreCase("GATEWAY")) {
	            siteinfo.setGateway(Integer.valueOf(value).intValue());
	        } else if (fieldname.equalsIgnoreCase("SUBNETMASK")) {
	            siteinfo.setSubnetMask(Integer.valueOf(value).intValue());
	        } else if (fieldname.equalsIgnoreCase("CAMERA_COUNT")) {
	            siteinfo.setCameraCount(Integer.valueOf(value).intValue());
            } else if (fieldname.equalsIgnoreCase("PRODUCT_NAME")) {
                siteinfo.setProductName(value);
            } else if (fieldname.equalsIgnoreCase("SUPPORT_PUSH")) {
                siteinfo.setSupportsPush(value.contentEquals("0") ? false : true);
            } else if (fieldname.equalsIgnoreCase("DEVICE_TYPE")) {
                siteinfo.setDeviceType(Integer.valueOf(value).intValue());
            } else if (fieldname.equalsIgnoreCase("SUPPORT_TFA")) {
                // Assigned directly rather than through a setter, with the same "0" rule as the
                // other booleans.
                siteinfo.supportsTfa = value.contentEquals("0") ? false : true;
            } else if (fieldname.equalsIgnoreCase("STATUS_TFA")) {
                siteinfo.tfaStatus = Integer.valueOf(value);
            } else if (fieldname.equalsIgnoreCase("PASSWORD_ENCRYPTED")) {
                siteinfo.passwordEncrypted = value.contentEquals("0") ? false : true;
            }
	
		}

		@Override
		protected void applyText(Object item, String fieldname, String value) {
			// Each text child is routed to parseField; the cast assumes the item came from
			// createItem.
			parseField((SiteInfo) item, fieldname, value);
		}

		@Override
		protected Object createItem() {
			return newSiteInfo();
		}
	
		/**
		 * Overridable factory, so a subclass can start parsing from different defaults.
		 */
		protected SiteInfo newSiteInfo(){return new SiteInfo();}
		
		/**
		 * Empty hook for section ends; applyElement forwards to it.
		 */
		protected void endSection(SiteInfo siteinfo, String sectionName){}

		protected void beginSection(SiteInfo siteinfo, String sectionName){}

		@Override
		protected void onChildStart(Object item, String sectionName) {
			beginSection((SiteInfo) item, sectionName);
		}

		@Override
		protected void applyElement(Object item, String sectionName) {
			endSection((SiteInfo) item, sectionName);
		}
	}


	/**
	 * Produces the same XML that SiteInfoSerializer's parseField reads back.
	 */
	public String toSiteInfoString() {
		return SiteInfoSerializer.serialize(this);
	}
	
	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}
	
	public void setMac(byte[] mac) {
	    // Resets TFA only when a real MAC was already stored and the new bytes differ; setting the
	    // first MAC on an all-zero site keeps the current status.
	    if(this.hasMac() && !Arrays.equals(mac,this.macAddress))
	    {
	        tfaStatus = TwoFactorAuthenticator.TwoFactorMode.Register.value();
	    }
		// Copies the bytes even when they are equal, so the stored MAC always matches the argument
		// afterwards.
		copyMac(mac);
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setSearchPort(int searchPort) {
		this.searchPort = searchPort;
	}
	
	/**
	 * A null password throws NullPointerException at the length check.
	 */
	public void setPassword(String password) {
		// A 33-character password is stored as the empty string instead of being cut to 32
		// characters, so the site then has no password.
		if (password.length() > 32) {
			Log.w(TAG, "setPassword error : length " + password.length());
			this.password = "";
		} else {
			this.password = password.toString();
		}
	}
	
	/**
	 * Without separators this gives 12 hex digits, the form setMacAddress accepts; with separators
	 * it puts a dash between each of the six pairs and none at the end.
	 */
	public String formatMac(boolean withSep) {
		String mac = "";
        for(int i=0;i<6;i++) {
            mac += (HexUtil.byteToHex(macAddress[i]));
            if (withSep) {
                if(5!=i) mac += "-";
            }
        }
       
		return mac;
	}
	
	public void setAudioPort(int audioPort) {
		this.audioPort = audioPort;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setAddressType(int addressType) {
		this.addressType = addressType;
	}
	
	public void setModel(String model) {
	    this.model = model;
	}
	
	public void setSupportsPush(boolean supportsPush) {
		this.supportsPush = supportsPush;
	}
	
	public void setGateway(int gateway) {
		this.gateway = gateway;
	}
	
	public void setProductName(String productName) {
	    this.productName = productName;
	}
	
	public void setUsedVrns(boolean usedVrns) {
		this.usedVrns = usedVrns;
	}
	
	public void setSubnetMask(int subnetMask) {
		this.subnetMask = subnetMask;
	}
	
	public void setUsePushService(boolean usePushService) {
	    this.usePushService = usePushService;
	}
	
	public void setCameraCount(int cameraCount) {
		this.cameraCount = cameraCount;
	}
    
    public void setUnity(boolean unity) {
        this.unity = unity;
    }
    
    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }
    
    public void setPasswordEncrypted(boolean passwordEncrypted) {
        this.passwordEncrypted = passwordEncrypted;
    }
    
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
    
    public void setSupportsTfa(boolean supportsTfa) {
        this.supportsTfa = supportsTfa;
    }
    
    public void setTfaStatus(int status) {
        this.tfaStatus = status;
    }
    
}
