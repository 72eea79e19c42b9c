/*
 * Holds the XML element names used to build G2 configuration requests and to read their responses,
 * plus converters between the server's text codes and Java values. Request and response items
 * share these names: for example DEL_FEAT_ReqItem writes TAG_FTYPE_CODE and DEL_FEAT_RespItem
 * searches for it. Changing a value here therefore changes both what is sent and what is found.
 * Three converter pairs reverse each other (Yes/No, frequency, ER level), while
 * getEnableRelationshipsString has no reverse.
 */
package com.obvezo.entityanalytics.helpers.requests;

/**
 *
 * Tags used in the project+repository xml for G2
 */
public class G2Tags {

	/**
	 * Data source 
	 */
	public static final String TAG_ADD_DSRC = "ADD_DSRC";
	public static final String TAG_DSRC = "DSRC";
	public static final String TAG_DSRC_CODE = "DSRC_CODE";
	public static final String TAG_DSRC_DESC = "DSRC_DESC";
	public static final String TAG_DSRC_RELY = "DSRC_RELY";
	
	public static final String SERACH_DATA_SOURCE = "SEARCH";
	
	/**
	 * The GET_ALL requests write <ALL/> as a literal string and do not read this constant, so
	 * changing it does not affect them.
	 */
	public static final String TAG_ALL = "ALL";
	
	/**
	 * Feature type
	 */
	public static final String TAG_ADD_FEAT = "ADD_FEAT";
	public static final String TAG_DEL_FEAT = "DEL_FEAT";
	public static final String TAG_GET_FEAT = "GET_FEAT";
	public static final String TAG_FEAT = "FEAT";
	public static final String TAG_FTYPE_CODE = "FTYPE_CODE";
	public static final String TAG_FTYPE_DESC = "FTYPE_DESC";
	public static final String TAG_FCLASS_CODE = "FCLASS_CODE";
	public static final String TAG_FTYPE_FREQ = "FTYPE_FREQ";
	public static final String TAG_FTYPE_EXCL = "FTYPE_EXCL";
	public static final String TAG_FTYPE_STAB = "FTYPE_STAB";
	public static final String TAG_PERSIT_HISTORY = "PERSIST_HISTORY";
	public static final String TAG_ANONYMIZE = "ANONYMIZE";
	
	/**
	 *  Feature ID composition (FBOM) 
	 */
	public static final String TAG_DERIVED = "DERIVED";
	public static final String TAG_FBOM = "FBOM";
	public static final String TAG_EXEC_ORDER = "EXEC_ORDER";
	public static final String TAG_FELEM_CODE = "FELEM_CODE";
	public static final String TAG_FELEM_DESC = "FELEM_DESC";
	public static final String TAG_DATA_TYPE = "DATA_TYPE";
	public static final String TAG_DISPLAY = "DISPLAY";
	public static final String TAG_EFUNC_BOM = "EFUNC_BOM";
	public static final String TAG_CFUNC_BOM = "CFUNC_BOM";

	/**
	 *  Entity
	 */
	public static final String TAG_ADD_ENT = "ADD_ENT";
	public static final String TAG_DEL_ENT = "DEL_ENT";
	public static final String TAG_GET_ENT = "GET_ENT";
	public static final String TAG_ETYPE_CODE = "ETYPE_CODE";
	public static final String TAG_ETYPE_DESC = "ETYPE_DESC";
	public static final String TAG_ECLASS_CODE = "ECLASS_CODE";
	public static final String TAG_EBOM = "EBOM";

	/**
	 * Entity bom
	 */
	public static final String TAG_UTYPE_DESC = "UTYPE_DESC";
	public static final String TAG_UTYPE_CODE = "UTYPE_CODE";
	
	
	/**
	 * Feature function composition 
	 */
	public static final String TAG_ADD_SFUNC = "ADD_SFUNC";
	public static final String TAG_SFUNC_CODE = "SFUNC_CODE";
	public static final String TAG_SFUNC_DESC = "SFUNC_DESC";
	public static final String TAG_ADD_EFUNC = "ADD_EFUNC";
	public static final String TAG_EFUNC_CODE = "EFUNC_CODE";
	public static final String TAG_EFUNC_DESC = "EFUNC_DESC";
	public static final String TAG_ADD_CFUNC = "ADD_CFUNC";
	public static final String TAG_CFUNC_CODE = "CFUNC_CODE";
	public static final String TAG_CFUNC_DESC = "CFUNC_DESC";

	/**
	 * Feature to function call mapping 
	 */
	public static final String TAG_ADD_SFCALL = "ADD_SFCALL";
	public static final String TAG_ADD_EFCALL = "ADD_EFCALL";
	public static final String TAG_ADD_CFCALL = "ADD_CFCALL";

	public static final String TAG_CFBOM = "CFBOM";
	public static final String TAG_EFBOM = "EFBOM";

	/**
	 * Connection, entity resolution level and relationship tags
	 */
	public static final String TAG_CONNECT_STR = "CONNECT_STR";
	public static final String TAG_SET_ERLEVEL = "SET_ERLEVEL";
	public static final String TAG_GET_ERLEVEL = "GET_ERLEVEL";
	public static final String TAG_ER_LEVEL = "ER_LEVEL";
	public static final String TAG_ENABLE_RELATIONSHIPS = "ENABLE_RELATIONSHIPS";

	/**
	 * Entity Analytics results
	 */
	public static final String TAG_RESULTS = "RESULTS";

	public static final String TAG_G2_TYPE = "TYPE";
	public static final String TAG_G2E = "G2E";
	public static final String TAG_G2EU = "G2EU";
	
	public static final String TAG_VERSION = "VESION";
	public static final String TAG_LIMIT = "OBS_ENT_LIMIT";
	
	/**
	 * Matching is exact and case-sensitive, so getBoolean rejects "yes" or "YES".
	 */
	private static final String YES_VALUE = "Yes";
	private static final String NO_VALUE = "No";
	
	/**
	 * Maps "Yes" to true and "No" to false. Any other text leaves result null: with assertions on,
	 * the assert throws AssertionError; with them off, unboxing null on return throws
	 * NullPointerException. A null argument fails at equals.
	 */
	public static boolean getBoolean(String YesNoValue) {
		Boolean result = null;
		if (YesNoValue.equals(YES_VALUE))
			result = true;
		else if (YesNoValue.equals(NO_VALUE))
			result = false;
		assert result != null;
		return result;
	}
	/**
	 * Reverse of getBoolean, so getBoolean(getYesNoValue(b)) returns b.
	 */
	public static String getYesNoValue(boolean b) {
		if (b)
			return YES_VALUE;
		else
			return NO_VALUE;
	}

	/**
	 * Wire codes for Frequency are private, so callers go through the two converters. The enum
	 * names differ from the codes; for example ONE is sent as "F1".
	 */
	private static final String FREQ_NONE = "NONE";
	private static final String FREQ_NAME = "NAME";
	private static final String FREQ_ONE = "F1";
	private static final String FREQ_FEW = "FF";
	private static final String FREQ_MANY = "FM";
	
	public enum Frequency {
		NONE, NAME, ONE, FEW, MANY
	}
	/**
	 * Exact-match lookup; for example "FF" gives FEW. With assertions off, an unknown code returns
	 * null rather than throwing, since nothing is unboxed here.
	 */
	public static Frequency getFrequency(String freqString) {
		assert freqString != null;
		Frequency freq = null;
		if (freqString.equals(FREQ_NONE))
			freq = Frequency.NONE;
		else if (freqString.equals(FREQ_NAME))
			freq = Frequency.NAME;
		else if (freqString.equals(FREQ_ONE))
			freq = Frequency.ONE;
		else if (freqString.equals(FREQ_FEW))
			freq = Frequency.FEW;
		else if (freqString.equals(FREQ_MANY))
			freq = Frequency.MANY;
		assert freq != null;
		return freq;
	}
	/**
	 * Each of the five constants has a case, so any non-null freq yields a code; for example MANY
	 * gives "FM".
	 */
	public static String getFrequencyString(Frequency freq) {
		assert freq != null;
		String freqString = null;
		switch (freq) {
			case NONE:
				freqString = FREQ_NONE;
				break;
			case NAME:
				freqString = FREQ_NAME;
				break;
			case ONE:
				freqString = FREQ_ONE;
				break;
			case FEW:
				freqString = FREQ_FEW;
				break;
			case MANY:
				freqString = FREQ_MANY;
				break;
		}
		assert freqString != null;
		return freqString;
	}
	
	public enum ERRulesLevel {
		Default, Optimistic, Pessimistic
	}
	/**
	 * The digits are assigned by explicit switch cases, not by ordinal, so reordering ERRulesLevel
	 * would not change the strings that are sent.
	 */
	public static final String DEFAULT_ERROR_LEVEL_STRING = "0";
	public static final String OPTIMISTIC_ERROR_LEVEL_STRING = "1";
	public static final String PESSIMISTIC_ERROR_LEVEL_STRING = "2";
	public static String getERRulesLevelString(ERRulesLevel erRulesLevel) {
		assert erRulesLevel != null;
		String erRulesLevelString = null;
		switch (erRulesLevel) {
			case Default:
				erRulesLevelString = DEFAULT_ERROR_LEVEL_STRING;
				break;
			case Optimistic:
				erRulesLevelString = OPTIMISTIC_ERROR_LEVEL_STRING;
				break;
			case Pessimistic:
				erRulesLevelString = PESSIMISTIC_ERROR_LEVEL_STRING;
				break;
		}
		assert erRulesLevelString != null;
		return erRulesLevelString;
	}
	/**
	 * Reverse of getERRulesLevelString; for example "2" gives Pessimistic. Any other string, such
	 * as " 1" with a space, returns null when assertions are off.
	 */
	public static ERRulesLevel getERRulesLevel(String erRulesLevelString) {
		ERRulesLevel erRulesLevel = null;
		assert erRulesLevelString != null;
		if (erRulesLevelString.equals(DEFAULT_ERROR_LEVEL_STRING))
			erRulesLevel = ERRulesLevel.Default;
		else if (erRulesLevelString.equals(OPTIMISTIC_ERROR_LEVEL_STRING))
			erRulesLevel = ERRulesLevel.Optimistic;
		else if (erRulesLevelString.equals(PESSIMISTIC_ERROR_LEVEL_STRING))
			erRulesLevel = ERRulesLevel.Pessimistic;
		assert erRulesLevel != null;
		return erRulesLevel;
	}

	/**
	 * Relationship flags use single letters, unlike the Yes/No values that getBoolean reads, so
	 * the two converters cannot stand in for each other.
	 */
	public static final String RELATIONSHIPS_Y_STRING = "Y";
	public static final String RELATIONSHIPS_N_STRING = "N";
	public static String getEnableRelationshipsString(boolean includeRelationships) {
		String enableRelationshipsString;
		if (includeRelationships)
			enableRelationshipsString = RELATIONSHIPS_Y_STRING;
		else
			enableRelationshipsString = RELATIONSHIPS_N_STRING;
		return enableRelationshipsString;
	}

}
