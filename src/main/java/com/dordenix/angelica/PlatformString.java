/*
 * Maps a distribution channel to its update-server and server-list addresses, and maps a locale
 * plus a message id to display text. Both URL lookups switch on the same CHANNEL_TYPE with the
 * same case grouping. Each case copies one static field from the nested class UpdateUrl_TW,
 * UpdateUrl_KR or UpdateUrl_US, so a new channel needs a case in both switches. GetString uses an
 * outer switch on a LOCALE_ constant and an inner switch on one of the twelve int ids. No state is
 * kept and every method is static, so call order does not matter.
 */
package com.dordenix.angelica;

import com.dordenix.angelica.UpdateInfo.UpdateUrl_KR;
import com.dordenix.angelica.UpdateInfo.UpdateUrl_TW;
import com.dordenix.angelica.UpdateInfo.UpdateUrl_US;

public class PlatformString {
    /**
     * CHANNEL_EFUN_ASEAN and its DEV and TEST variants have no case in either URL switch, so both
     * lookups return the local variable's initial value for them.
     */
    static public enum CHANNEL_TYPE {
        CHANNEL_91, CHANNEL_360, CHANNEL_BDDK, CHANNEL_DOWNJOY, CHANNEL_LAOHU, CHANNEL_WDJ, CHANNEL_MI, CHANNEL_UC, 
        CHANNEL_DEV, CHANNEL_TEST, CHANNEL_IWPLAY, CHANNEL_IWPLAY_TEST, CHANNEL_FL, CHANNEL_FL_TEST, CHANNEL_FL_KAKAO, CHANNEL_FL_KAKAO_TEST, CHANNEL_SELVELIN_US, CHANNEL_SELVELIN_US_DEV, CHANNEL_SELVELIN_US_TEST,
        CHANNEL_EFUN_ASEAN, CHANNEL_EFUN_ASEAN_DEV, CHANNEL_EFUN_ASEAN_TEST
    };

    /**
     * These are the stringid values for GetString, numbered 1 to 12. Every locale block has a case
     * for each one, so a new id needs a case in all three blocks.
     */
    public static final int TOTAL_PROGRESS = 1;
    public static final int RETRY = 2;
    public static final int SERVER_VERSION = 3;
    public static final int CUR_VERSION = 4;
    public static final int UPDATE_STATUS = 5;
    public static final int FIRST_RUN_PREPARE = 6;
    public static final int MB_OK = 7;
    public static final int MB_CANCEL = 8;
    public static final int MB_YES = 9;
    public static final int MB_NO = 10;
    public static final int NO_EMULATOR = 11; // 没有安装模拟器
    public static final int MB_EXIT = 12;
    
    /**
     * These are the language values for GetString. Their range 0 to 2 overlaps ids 1 and 2, so
     * swapped arguments still compile. For example, GetString(MB_OK, LOCALE_CN) makes language 7,
     * which matches no locale and returns the initial value.
     */
    public static final int LOCALE_CN = 0;
    public static final int LOCALE_TW = 1;
    public static final int LOCALE_KR = 2;
    
    /**
     * Switching on a null c throws NullPointerException before any case runs. A channel without a
     * case returns the initial value of updateUrl.
     */
    public static String GetUpdateUrl(CHANNEL_TYPE c){
    	String updateUrl="";
    	// The eight channels from CHANNEL_91 to CHANNEL_UC fall through to one shared block.
    	switch(c){
        case CHANNEL_91:
        case CHANNEL_360:
        case CHANNEL_BDDK:
        case CHANNEL_DOWNJOY:
        case CHANNEL_LAOHU:
        case CHANNEL_WDJ:
        case CHANNEL_MI:
        case CHANNEL_UC:
        {
            updateUrl = "";
            break;
        }
        case CHANNEL_DEV: {
            updateUrl = "";
            break;
        }
        case CHANNEL_TEST: {
            updateUrl = "";
            break;
        }
        // Each production and test pair reads from one nested class: the plain channel takes
        // updateServerUrl_OB and its _TEST partner takes updateServerUrl_TEST.
        case CHANNEL_IWPLAY: {
    		updateUrl = UpdateUrl_TW.updateServerUrl_OB;
    		break;
    	}
        case CHANNEL_IWPLAY_TEST: {
    		updateUrl = UpdateUrl_TW.updateServerUrl_TEST;
    		break;
    	}
        case CHANNEL_FL: {
            updateUrl = UpdateUrl_KR.updateServerUrl_OB;
            break;
        }
        case CHANNEL_FL_TEST: {
            updateUrl = UpdateUrl_KR.updateServerUrl_TEST;
            break;
        }
        // The Kakao channels share UpdateUrl_KR with CHANNEL_FL but read their own kakaoOB and
        // kakaoTEST fields.
        case CHANNEL_FL_KAKAO: {
            updateUrl = UpdateUrl_KR.updateServerUrl_kakaoOB;
            break;
        }
        case CHANNEL_FL_KAKAO_TEST: {
            updateUrl = UpdateUrl_KR.updateServerUrl_kakaoTEST;
            break;
        }
        case CHANNEL_SELVELIN_US: {
            updateUrl = UpdateUrl_US.updateServerUrl_OB;
            break;
        }
        // Only the US group has a DEV channel with its own field, spelled with a lower-case _dev
        // suffix.
        case CHANNEL_SELVELIN_US_DEV: {
            updateUrl = UpdateUrl_US.updateServerUrl_dev;
            break;
        }
        case CHANNEL_SELVELIN_US_TEST: {
            updateUrl = UpdateUrl_US.updateServerUrl_TEST;
            break;
        }
    }
    	
    	return updateUrl;
    }
    
    /**
     * Mirrors GetUpdateUrl case for case and reads the serverListUrl_ field with the same suffix.
     * Keep the two switches in step when adding or moving a channel, or the update and server-list
     * addresses will come from different groups.
     */
    public static String GetServerlistUrl(CHANNEL_TYPE c){
    	String serverlistUrl="";
    	switch(c){
        case CHANNEL_91:
        case CHANNEL_360:
        case CHANNEL_BDDK:
        case CHANNEL_DOWNJOY:
        case CHANNEL_LAOHU:
        case CHANNEL_WDJ:
        case CHANNEL_MI:
        case CHANNEL_UC:
        {
            serverlistUrl = "";
            break;
        }
        // CHANNEL_DEV and CHANNEL_TEST have separate blocks rather than joining the fall-through
        // group above, so each can get its own address.
        case CHANNEL_DEV: {
            serverlistUrl = "";
            break;
        }
        case CHANNEL_TEST: {
            serverlistUrl = "";
            break;
        }
        case CHANNEL_IWPLAY: {
    		serverlistUrl = UpdateUrl_TW.serverListUrl_OB;
    		break;
    	}
        case CHANNEL_IWPLAY_TEST: {
    		serverlistUrl = UpdateUrl_TW.serverListUrl_TEST;
    		break;
    	}
        case CHANNEL_FL: {
            serverlistUrl = UpdateUrl_KR.serverListUrl_OB;
            break;
        }
        case CHANNEL_FL_TEST: {
            serverlistUrl = UpdateUrl_KR.serverListUrl_TEST;
            break;
        }
        case CHANNEL_FL_KAKAO: {
            serverlistUrl = UpdateUrl_KR.serverListUrl_kakaoOB;
            break;
        }
        case CHANNEL_FL_KAKAO_TEST: {
            serverlistUrl = UpdateUrl_KR.serverListUrl_kakaoTEST;
            break;
        }
        case CHANNEL_SELVELIN_US: {
            serverlistUrl = UpdateUrl_US.serverListUrl_OB;
            break;
        }
        case CHANNEL_SELVELIN_US_DEV: {
            serverlistUrl = UpdateUrl_US.serverListUrl_dev;
            break;
        }
        case CHANNEL_SELVELIN_US_TEST: {
            serverlistUrl = UpdateUrl_US.serverListUrl_TEST;
            break;
        }
    }
    	
    	return serverlistUrl;
    }
    
    /**
     * Looks up text by locale first, then by id. If either value is unmatched, ret keeps its
     * initial value, and no exception is thrown.
     */
    static public CharSequence GetString(int language, int stringid){
        CharSequence ret = "";
        switch(language){
        case LOCALE_CN:{
            // Each case assigns ret once and breaks, so later ids in the same locale block do not
            // overwrite it.
            switch(stringid){
            	case TOTAL_PROGRESS: 
            		ret="";
            		break;
            	case RETRY:
            		ret="";
            		break;
            	case SERVER_VERSION:
            		ret="";
            		break;
            	case CUR_VERSION:
            		ret="";
            		break;
            	case UPDATE_STATUS:
            		ret="";
            		break;
            	case FIRST_RUN_PREPARE:
            		ret="";
            		break;               	
            	case MB_OK:
            		ret="";
            		break;                	
            	case MB_CANCEL:
            		ret="";
            		break;                	
            	case MB_YES:
            		ret="";
            		break;                	
            	case MB_NO:
            		ret="";
            		break;
            	case NO_EMULATOR:
            		ret="";
            		break;
            	case MB_EXIT:
            	    ret="";
            	    break;
            }
            // This outer break stops control from falling into the LOCALE_TW block, whose inner
            // switch would replace the value chosen here.
            break;
        }
        case LOCALE_TW:{
            switch(stringid){
            	case TOTAL_PROGRESS: 
            		ret="";
            		break;
            	case RETRY:
            		ret="";
            		break;
            	case SERVER_VERSION:
            		ret="";
            		break;
            	case CUR_VERSION:
            		ret="";
            		break;
            	case UPDATE_STATUS:
            		ret="";
            		break;
            	case FIRST_RUN_PREPARE:
            		ret="";
            		break;               	
            	case MB_OK:
            		ret="";
            		break;                	
            	case MB_CANCEL:
            		ret="";
            		break;                	
            	case MB_YES:
            		ret="";
            		break;                	
            	case MB_NO:
            		ret="";
            		break;
            	case NO_EMULATOR:
            		ret="";
            		break;
            	case MB_EXIT:
            	    ret="";
            	    break;
            }
            // This break likewise keeps LOCALE_TW from falling into the LOCALE_KR block.
            break;
        }
        case LOCALE_KR: {
            switch(stringid){
            	case TOTAL_PROGRESS: 
            		ret="";
            		break;
            	case RETRY:
            		ret="";
            		break;
            	case SERVER_VERSION:
            		ret="";
            		break;
            	case CUR_VERSION:
            		ret="";
            		break;
            	case UPDATE_STATUS:
            		ret="";
            		break;
            	case FIRST_RUN_PREPARE:
            		ret="";
            		break;               	
            	case MB_OK:
            		ret="";
            		break;                	
            	case MB_CANCEL:
            		ret="";
            		break;                	
            	case MB_YES:
            		ret="";
            		break;                	
            	case MB_NO:
            		ret="";
            		break;
            	case NO_EMULATOR:
            		ret="";
            		break;
            	case MB_EXIT:
            	    ret="";
            	    break;
            }
            break;
        }
        }
        // The declared type is CharSequence, so callers that need a String must convert the result
        // themselves.
        return ret;
    }
}
