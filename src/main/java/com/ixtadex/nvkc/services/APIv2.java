/*
 * Relative API paths for the v2 server, which the service classes pass to JsonHelper.getFromUrl.
 * Constants ending in "=" expect the caller to append one value. GroupServices URL-encodes the
 * email it appends. The version and contact services append the group id as it is.
 * UserRegisterAndroid is the only builder that encodes every value itself.
 */
package com.ixtadex.nvkc.services;

import com.ixtadex.nvkc.managers.JsonHelper;

public class APIv2 {

    /**
     * The email is appended by the caller; GroupServices encodes it before appending.
     */
    public final static String GroupGetAllWithEmail = "Api/v2/Group/GetAll?email=";
    public final static String MalfunctionGetVersionWithGroupId = "Api/v2/Malfunction/GetVersion?groupId=";
    public final static String MalfunctionGetAllWithGroupId = "Api/v2/Malfunction/GetAll?groupId=";
    public final static String InformationGetVersionWithGroupId = "Api/v2/Information/GetVersion?groupId=";
    public final static String InformationGetAllWithGroupId = "Api/v2/Information/GetAll?groupId=";
    /**
     * The Alert constants address the News endpoints and are the ones NewsServices uses.
     */
    public final static String AlertGetVersionWithGroupId = "Api/v2/News/GetVersion?groupId=";
    public final static String AlertGetAllWithGroupId = "Api/v2/News/GetAll?groupId=";
    /**
     * The ReferenceRange constants address the Provision endpoints.
     */
    public final static String ReferenceRangeGetVersionWithGroupId = "Api/v2/Provision/GetVersion?groupId=";
    public final static String ReferenceRangeGetAllWithGroupId = "Api/v2/Provision/GetAll?groupId=";
    public final static String ContactGetVersionWithGroupId = "Api/v2/Contact/GetVersion?groupId=";
    public final static String ContactGetAllWithGroupId = "Api/v2/Contact/GetAll?groupId=";
    public final static String OrganizationGetDisclaimer = "Api/v2/Organization/GetDisclaimer";
    public final static String OrganizationGetDomains = "Api/v2/Organization/GetDomains";
    public final static String UserCheckWithEmail = "Api/v2/User/Check?email=";
    public final static String UserAddWithEmail = "Api/v2/User/Add?email=";
    /**
     * The version of the vials, compared with the "Version" that Vial/GetAll stored.
     */
    public final static String VialGetVersionWithGroupId = "Api/v2/Vial/GetVersion?groupId=";
    public final static String VialGetAllWithGroupId = "Api/v2/Vial/GetAll?groupId=";
    public final static String TelephoneGetAllWithGroupId = "Api/v2/Telephone/GetAll?groupId=";

    /**
     * Values are encoded, so an email or token containing "&", "+" or spaces reaches the server as
     * given.
     */
    public static String UserRegisterAndroid(String groupId, String email, String deviceToken) {
        return "Api/v2/User/RegisterAndroid?groupId=" + JsonHelper.urlEncode(groupId) + "&email=" + JsonHelper.urlEncode(email) + "&deviceToken=" + JsonHelper.urlEncode(deviceToken);
    }
}
