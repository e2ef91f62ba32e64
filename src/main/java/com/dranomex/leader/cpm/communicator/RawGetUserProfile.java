/*
 * Maps a get_user_profile answer onto the app's UserProfile object. The public fields are named
 * exactly like the response keys, for example cart_guid and staffcount_id. toUserProfile copies
 * them one by one into the object returned by UserProfile.getInstance(). It switches that object's
 * language between the two sets of bilingual setter calls. The avatar path is prefixed with the
 * configured API host.
 */
package com.dranomex.leader.cpm.communicator;

import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.utils.AuxManager;

class RawGetUserProfile extends RawApiAnswer {
    public long id;
    public long user_id;
    public String cart_guid;
    public long country_id;
    public long influence_id;
    public long gender_id;
    public long region_id;
    public long staffcount_id;
    public long responsibility_id;
    public String secondname_en;
    public String secondname;
    public String firstname;
    public String firstname_en;
    public String lastname;
    public String lastname_en;
    public String company;
    public String company_en;
    public String post;
    public String post_en;
    public String email;
    public String mobilephone;
    public String phone;
    public String phone_ext;
    public String website;
    public String avatar;
    public String city;


    /**
     * Fills the object from UserProfile.getInstance() rather than building a new one, so it writes
     * onto whatever that call returns and hands that same object back.
     */
    public UserProfile toUserProfile() {

        UserProfile userProfile = UserProfile.getInstance();
        userProfile.setId(this.id);
        userProfile.setUserId(this.user_id);
        userProfile.setCartGuid(this.cart_guid);
        userProfile.setCountryId(this.country_id);
        userProfile.setInfluenceId(this.influence_id);
        userProfile.setGenderId(this.gender_id);
        userProfile.setRegionId(this.region_id);
        userProfile.setStaffCountId(this.staffcount_id);
        // The same five setters (first, second and last name, company, post) run twice. The first
        // run follows setLang("EN") and gets the _en values; the second follows setLang("RU") and
        // gets the plain values. Keep each setLang directly before its group, and note the profile
        // is left with language "RU" after this method.
        userProfile.setLang("EN");
        userProfile.setFirstName(this.firstname_en);
        userProfile.setSecondName(this.secondname_en);
        userProfile.setLastName(this.lastname_en);
        userProfile.setCompany(this.company_en);
        userProfile.setPost(this.post_en);
        userProfile.setLang("RU");
        userProfile.setFirstName(this.firstname);
        userProfile.setSecondName(this.secondname);
        userProfile.setLastName(this.lastname);
        userProfile.setCompany(this.company);
        userProfile.setPost(this.post);
        // The fields from here on have one value each, so they are set only once, after the
        // language switch.
        userProfile.setEmail(this.email);
        userProfile.setMobilePhone(this.mobilephone);
        userProfile.setPhone(this.phone);
        userProfile.setWebsite(this.website);
        // The stored avatar is the API host from AuxManager joined directly to the avatar value.
        // Java string concatenation turns a null avatar into the host followed by the text "null".
        userProfile.setAvatar(AuxManager.getInstance(null).getApiHost() + this.avatar);

        userProfile.setCity(this.city);

        return userProfile;

    }
}
