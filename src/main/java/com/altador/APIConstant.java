/*
 * Holds the server endpoint URLs as public static strings, each made by appending a fixed endpoint
 * name to Init.API_PATH, the base path that Init reads from the server's startup response. Java
 * evaluates these initializers once, when APIConstant is first used, so that first use has to come
 * after Init has stored API_PATH. A later change to Init.API_PATH does not update fields that are
 * already built.
 */
package com.altador;

public class APIConstant {

    /**
     * Built from Init.SERVER_URL, not from API_PATH, so it stays the same whatever base path the
     * server returns.
     */
    public static String IMAGE_PATH=Init.SERVER_URL+"files/";
    /**
     * The screenshot upload and fetch URLs point at the review endpoints "update_review" and
     * "get_review"; API_GET_REVIEW below is a separate endpoint for review images.
     */
    public static String API_UPLOAD_SCREENSHOT=Init.API_PATH+"update_review";
    public static String API_GET_SCREENSHOT=Init.API_PATH+"get_review";
    public static String API_UPDATE_PROFILE=Init.API_PATH+"update_profile";
    public static String API_GET_PROFILE=Init.API_PATH+"get_profile";
    public static String API_SAVE_REVIEW=Init.API_PATH+"save_review";
    public static String API_GET_REVIEW=Init.API_PATH+"get_review_images";

    /**
     * No separator is added between the base and the endpoint name, so this works only if main_api
     * ends in a slash: a base ending in "api/" gives "api/click", while a base ending in "api"
     * gives "apiclick".
     */
    public static String API_ADs_APP=Init.API_PATH+"click";
    public static String API_TEAM_STATUS=Init.API_PATH+"team_status";
    public static String API_FAQ=Init.API_PATH+"faq";
    public static String API_WALLET=Init.API_PATH+"wallet";
    public static String API_INSTALL_APP=Init.API_PATH+"install_app";
    public static String API_OFFER_WALL_INSTALL_APP=Init.API_PATH+"offer_wall_install_app";

    public static  String API_APPLICATION=Init.API_PATH+"getNewApplicationTask";
    public static  String API_CURRENT_APPLICATION=Init.API_PATH+"getCurrentApplicationTask";
    public static  String API_SET_APPLICATION_DAYS=Init.API_PATH+"setOpenApplicationDays";
    public static  String API_COMPLETED_APPLICATION=Init.API_PATH+"getCompletedApplicationTask";

    public static  String API_DAILY_OFFER=Init.API_PATH+"dailyOffer";
    public static  String API_DAILY_COMPLETED=Init.API_PATH+"dailyOfferComplete";

    public static  String API_NOTIFICATION=Init.API_PATH+"notification";
    public static  String API_INIT=Init.API_PATH+"initial";


    public static  String API_GET_SUPPORT_TITLE=Init.API_PATH+"getSupportTitle";
    public static  String API_SUPPORT_REQUEST=Init.API_PATH+"support_request";
    public static  String API_SUPPORT_HISTORY=Init.API_PATH+"support_history";


    public static  String API_VERIFY_MOBILE=Init.API_PATH+"mobile_verify";

    /**
     * None of these fields is final, so any class can reassign an endpoint while the app runs.
     */
    public static String API_PAYTM_CHARGES=Init.API_PATH+"getPaytmCharges";
    public static String API_PAYTM_NOTIFICATION=Init.API_PATH+"paytm_notification";
    public static String API_PAYTM_REQUEST=Init.API_PATH+"paytm_request";
    public static String API_PAYTM_HISTORY=Init.API_PATH+"paytm_history";

    public static String API_ADVERTISE=Init.API_PATH+"setAdvertise";


    public static String API_REDEEM_DATA=Init.API_PATH+"getRedeemData";
    public static String API_OFFER_WALL=Init.API_PATH+"getOfferWallData";

    public static String API_BANK_WITHDRAWAL=Init.API_PATH+"bank_withdrawal";
    public static String API_BANK_WITHDRAWAL_HISTORY=Init.API_PATH+"bank_withdrawal_history";

    public static String API_NETWORK=Init.API_PATH+"network";
    public static String API_REFERRAL_PLAN_INFO=Init.API_PATH+"getReferralPlan";
    public static String API_REFERRAL_INCOME=Init.API_PATH+"getReferralEarningInfo";

    public static String API_SHARE_APP=Init.API_PATH+"shareApp";
    public static String API_CAPCHA=Init.API_PATH+"question";
    public static String API_TASK=Init.API_PATH+"task";
    public static String API_IMPRESSION=Init.API_PATH+"impression";
}
