/*
 * Maps each OemIdType to its push server host, port and app package name. OemInfo keeps just the
 * id and resolves each value on demand through the static lookups, and CustomOemInfo lets a host
 * set at runtime replace the table value. Ids not listed, such as UNKNOWN, get an empty host and
 * package name.
 */
package com.zennenor.android.rasmobile.push;

import com.zennenor.android.rasmobile.OemIdType;

public final class OemPushConfig {
	/**
	 * A null id throws NullPointerException from the switch; any unlisted id falls through to the
	 * empty string.
	 */
	private static String hostFor(OemIdType oemId) {
		switch(oemId) {
			case OEM_ID_IDIS:         return "push.oem1.example";
			case OEM_ID_IDIS_KOREA:   return "push.oem2.example";
			case OEM_ID_SECURIX:      return "push.oem3.example";
			case OEM_ID_REVO:         return "push.oem4.example";
			case OEM_ID_SYSCOM:       return "203.0.113.25";
			case OEM_ID_S1:           return "push.oem6.example";
			case OEM_ID_KT:           return "push.oem7.example";
			case OEM_ID_HDPRO:        return "push.oem8.example";
			case OEM_ID_PACOM:        return "push.oem9.example";
			case OEM_ID_COSTAR:       return "push.oem10.example";
		}

		return "";
	}

	/**
	 * The id is ignored: every OEM, including UNKNOWN, gets port 8211.
	 */
	private static int portFor(OemIdType oemId) {
		// all the ports are the same
		return 8211;
	}

	private static String packageFor(OemIdType oemId) {
		switch(oemId) {
			case OEM_ID_IDIS:         return "com.zennenor.android.idismobile";
			case OEM_ID_IDIS_KOREA:   return "com.zennenor.android.idismobilekorea";
			case OEM_ID_SECURIX:      return "com.securix.android.securixmobile";
			case OEM_ID_REVO:         return "com.revo.android.revomobile";
			case OEM_ID_SYSCOM:       return "com.syscom.android.isyspro";
			case OEM_ID_S1:           return "com.s1.android.s1mobile";
			case OEM_ID_KT:           return "com.kt.android.ktmobile";
			case OEM_ID_HDPRO:        return "com.hdpro.android.promviewer";

			case OEM_ID_PACOM:        return "com.pacom.android.apdrmobile";
			case OEM_ID_COSTAR:       return "com.costar.android.starnet";
		}

		return "";
	}

	/**
	 * Nothing is cached; each getter recomputes from the id, so results follow the tables above.
	 */
	public static class OemInfo {
		private OemIdType oemId = OemIdType.UNKNOWN;

		public OemInfo(OemIdType oemId) {
			this.oemId = oemId;
		}

		public OemIdType getOemId() {
			return oemId;
		}

		public String getHost() {
			return hostFor(getOemId());
		}

		public int getPort() {
			return portFor(getOemId());
		}

		public String getPackageName() {
			return packageFor(getOemId());
		}
	};

	public static class CustomOemInfo extends OemInfo {
		private String host = "";

		public CustomOemInfo(OemIdType oemId) {
			super(oemId);
		}

		public void setHost(String host) {
			this.host = host;
		}

		@Override
				public String getHost() {
			return host.isEmpty() ? super.getHost() : host;
		}
	}
}
