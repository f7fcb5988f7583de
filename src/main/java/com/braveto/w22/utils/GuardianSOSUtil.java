/*
 * Stores up to three emergency contacts, each a name, number and prefix, in preferences and reads
 * them back into an SOS holder. persistenceSOSInfo writes each slot as a unit, and a slot whose
 * number is null or empty is saved as three empty strings, so its name and prefix are dropped too.
 * getGuardianSOSFromSP reads all nine keys with empty-string defaults, so a slot that was never
 * saved reads back the same as a cleared one.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.text.TextUtils;

public class GuardianSOSUtil {
	
	/**
	 * Both methods share these keys, so renaming one key hides any value already stored under the
	 * old name.
	 */
	private static final String USER_INFO_SOS_NAME1 = "User_info_sos_name1";
	private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
	private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
	
	private static final String USER_INFO_SOS_NAME2 = "User_info_sos_name2";
	private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
	private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
	
	private static final String USER_INFO_SOS_NAME3 = "User_info_sos_name3";
	private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
	private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";
	
	/**
	 * A null sos or context returns without writing anything, so the stored contacts stay as they
	 * were.
	 */
	public static void persistenceSOSInfo(Context context, SOS sos) {
		if (sos == null || context == null) {
			return;
		}
		// isEmpty is true for null or "", so a slot with a non-empty name but an empty number is
		// cleared in full.
		if (!TextUtils.isEmpty(sos.getSosnumber1())) {
			// Name and prefix are saved as given, with no empty check of their own, whenever the
			// number is present.
			PrefUtils.setString(context, USER_INFO_SOS_NAME1, sos.getSosname1());
			PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, sos.getSosnumber1());
			PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, sos.getSosprefix1());
		}else {
			PrefUtils.setString(context, USER_INFO_SOS_NAME1, "");
			PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, "");
			PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, "");
		}
		
		if (!TextUtils.isEmpty(sos.getSosnumber2())) {
			PrefUtils.setString(context, USER_INFO_SOS_NAME2, sos.getSosname2());
			PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, sos.getSosnumber2());
			PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, sos.getSosprefix2());
		}else {
			PrefUtils.setString(context, USER_INFO_SOS_NAME2, "");
			PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, "");
			PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, "");
		}
		
		if (!TextUtils.isEmpty(sos.getSosnumber3())) {
			PrefUtils.setString(context, USER_INFO_SOS_NAME3, sos.getSosname3());
			PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, sos.getSosnumber3());
			PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, sos.getSosprefix3());
		}else {
			PrefUtils.setString(context, USER_INFO_SOS_NAME3, "");
			PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, "");
			PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, "");
		}
	}
	
	/**
	 * A new SOS already holds "" in every field, so a null context yields three empty slots.
	 */
	public static SOS getGuardianSOSFromSP(Context context) {
		SOS sos = new SOS();
		if (context == null) {
			return sos;
		}
		sos.setSosname1(PrefUtils.getString(context, USER_INFO_SOS_NAME1, ""));
		sos.setSosnumber1(PrefUtils.getString(context, USER_INFO_SOS_NUMBER1, ""));
		sos.setSosprefix1(PrefUtils.getString(context, USER_INFO_SOS_PREFIX1, ""));
		
		sos.setSosname2(PrefUtils.getString(context, USER_INFO_SOS_NAME2, ""));
		sos.setSosnumber2(PrefUtils.getString(context, USER_INFO_SOS_NUMBER2, ""));
		sos.setSosprefix2(PrefUtils.getString(context, USER_INFO_SOS_PREFIX2, ""));

		sos.setSosname3(PrefUtils.getString(context, USER_INFO_SOS_NAME3, ""));
		sos.setSosnumber3(PrefUtils.getString(context, USER_INFO_SOS_NUMBER3, ""));
		sos.setSosprefix3(PrefUtils.getString(context, USER_INFO_SOS_PREFIX3, ""));
		return sos;
	}

	/**
	 * Holder for three contact slots; every field starts as "", so a no-argument instance reads as
	 * all slots empty.
	 */
	public static class SOS {
		private String sosname1 = "";
		private String sosname2 = "";
		private String sosname3 = "";
		private String sosnumber1 = "";
		private String sosnumber2 = "";
		private String sosnumber3 = "";
		private String sosprefix1 = "";
		private String sosprefix2 = "";
		private String sosprefix3 = "";
		
		public SOS() {
			
		}
		
		/**
		 * Arguments run as all names, then all numbers, then all prefixes, not slot by slot;
		 * unlike the defaults, they may be null.
		 */
		public SOS(String sosname1, String sosname2, String sosname3,
				String sosnumber1, String sosnumber2, String sosnumber3,
				String sosprefix1, String sosprefix2, String sosprefix3) {
			this.sosname1 = sosname1;
			this.sosname2 = sosname2;
			this.sosname3 = sosname3;
			this.sosnumber1 = sosnumber1;
			this.sosnumber2 = sosnumber2;
			this.sosnumber3 = sosnumber3;
			this.sosprefix1 = sosprefix1;
			this.sosprefix2 = sosprefix2;
			this.sosprefix3 = sosprefix3;
		}
		public String getSosname1() {
			return sosname1;
		}
		public void setSosname1(String sosname1) {
			this.sosname1 = sosname1;
		}
		public String getSosname2() {
			return sosname2;
		}
		public void setSosname2(String sosname2) {
			this.sosname2 = sosname2;
		}
		public String getSosname3() {
			return sosname3;
		}
		public void setSosname3(String sosname3) {
			this.sosname3 = sosname3;
		}
		/**
		 * The number getters are what persistenceSOSInfo tests to decide whether a slot is kept or
		 * cleared.
		 */
		public String getSosnumber1() {
			return sosnumber1;
		}
		public void setSosnumber1(String sosnumber1) {
			this.sosnumber1 = sosnumber1;
		}
		public String getSosnumber2() {
			return sosnumber2;
		}
		public void setSosnumber2(String sosnumber2) {
			this.sosnumber2 = sosnumber2;
		}
		public String getSosnumber3() {
			return sosnumber3;
		}
		public void setSosnumber3(String sosnumber3) {
			this.sosnumber3 = sosnumber3;
		}
		public String getSosprefix1() {
			return sosprefix1;
		}
		public void setSosprefix1(String sosprefix1) {
			this.sosprefix1 = sosprefix1;
		}
		public String getSosprefix2() {
			return sosprefix2;
		}
		public void setSosprefix2(String sosprefix2) {
			this.sosprefix2 = sosprefix2;
		}
		public String getSosprefix3() {
			return sosprefix3;
		}
		public void setSosprefix3(String sosprefix3) {
			this.sosprefix3 = sosprefix3;
		}
	}
}
