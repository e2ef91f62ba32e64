/*
 * Holds a user's profile in one process-wide instance created at class load. Name, company and
 * post each exist in a Russian and an English copy, and their accessors pick the copy by mLang, so
 * setLang() decides which copy later get and set calls touch. The other fields are plain values,
 * and clear() empties all of them except the language. The fields are unsynchronized and shared by
 * every caller.
 */
package com.dranomex.leader.cpm.userProfile;

public class UserProfile {
    /**
     * The instance is created eagerly, and getInstance() always returns this same object.
     */
    private static UserProfile ourInstance = new UserProfile();

    public static UserProfile getInstance() {
        return ourInstance;
    }

    /**
     * Fields stay null or 0 until a setter or clear() runs; clear() turns the strings into empty
     * text.
     */
    private long mId;
    private long mUserId;
    private String mFirstName;
    private String mFirstName_en;
    private String mSecondName;
    private String mSecondName_en;
    private String mLastName;
    private String mLastName_en;
    private String mCompany;
    private String mCompany_en;
    private String mWebsite;
    private String mPost;
    private String mPost_en;
    private String mEmail;
    private String mMobilePhone;
    private String mPhone;
    private String mPhoneExt;
    private String mAvatar;
    private String mLogin;
    private String mPassword;
    private String mCartGuid;
    private String mCity;

    private long mGenderId;
    private long mCountryId;
    private long mRegionId;
    private long mStaffCountId;
    private long mInfluenceId;

    private String mLang;

    public String getLang() {
        return mLang;
    }

    /**
     * Any value other than RU, in any letter case, selects the English copies. Setting null makes
     * the localized accessors throw NullPointerException.
     */
    public void setLang(String lang) {
        this.mLang = lang;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * Reads the Russian copies whatever mLang is, ordered last, first, second name. An unset field
     * shows as the text null, giving "null null null" before any setter runs.
     */
    public String getFullName() {
        return mLastName + " " + mFirstName + " " + mSecondName;
    }

    /**
     * "ru" and "Ru" match as well as "RU"; with mLang "EN" this returns mFirstName_en.
     */
    public String getFirstName() {
        if (mLang.equalsIgnoreCase("RU"))
            return mFirstName;
        else
            return mFirstName_en;
    }

    /**
     * Writes only the copy for the current language, so the other copy keeps its old value.
     */
    public void setFirstName(String firstName) {
        if (mLang.equalsIgnoreCase("RU"))
            mFirstName = firstName;
        else
            mFirstName_en = firstName;
    }

    public String getSecondName() {
        if (mLang.equalsIgnoreCase("RU"))
            return mSecondName;
        else
            return mSecondName_en;
    }

    public void setSecondName(String secondName) {
        if (mLang.equalsIgnoreCase("RU"))
            mSecondName = secondName;
        else
            mSecondName_en = secondName;
    }

    public String getLastName() {
        if (mLang.equalsIgnoreCase("RU"))
            return mLastName;
        else
            return mLastName_en;
    }

    public void setLastName(String lastName) {
        if (mLang.equalsIgnoreCase("RU"))
            mLastName = lastName;
        else
            mLastName_en = lastName;
    }

    public String getCompany() {
        if (mLang.equalsIgnoreCase("RU"))
            return mCompany;
        else
            return mCompany_en;
    }

    public void setCompany(String company) {
        if (mLang.equalsIgnoreCase("RU"))
                mCompany = company;
            else
                mCompany_en = company;
    }

    /**
     * Website, email, phones, avatar, login, password, cart guid and city each have a single copy
     * that mLang does not affect.
     */
    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public String getPost() {
        if (mLang.equalsIgnoreCase("RU"))
            return mPost;
        else
            return mPost_en;
    }

    public void setPost(String post) {
        if (mLang.equalsIgnoreCase("RU"))
            mPost = post;
        else
            mPost_en = post;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        mMobilePhone = mobilePhone;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getPhoneExt() {
        return mPhoneExt;
    }

    public void setPhoneExt(String phoneExt) {
        mPhoneExt = phoneExt;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getUserGuid() {
        return mLogin
                .replace("@", "_at_")
                .replace(".", "_dot_");
    }

    /**
     * Id fields are stored as given, with no range checks.
     */
    public long getGenderId() {
        return mGenderId;
    }

    public void setGenderId(long genderId) {
        mGenderId = genderId;
    }

    public long getCountryId() {
        return mCountryId;
    }

    public void setCountryId(long countryId) {
        mCountryId = countryId;
    }

    public long getRegionId() {
        return mRegionId;
    }

    public void setRegionId(long regionId) {
        mRegionId = regionId;
    }

    public long getStaffCountId() {
        return mStaffCountId;
    }

    public void setStaffCountId(long staffCountId) {
        mStaffCountId = staffCountId;
    }

    public long getInfluenceId() {
        return mInfluenceId;
    }

    public void setInfluenceId(long influenceId) {
        mInfluenceId = influenceId;
    }

    public String getCartGuid() {
        return mCartGuid;
    }

    public void setCartGuid(String CartGuid) {
        mCartGuid = CartGuid;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    /**
     * The constructor is private, so getInstance() is the only way to reach the profile; Russian
     * is the starting language.
     */
    private UserProfile() {
        mLang = "RU";
    }

    /**
     * Resets both language copies of each localized field but leaves mLang as it was.
     */
    public void clear() {
        mId = 0;
        mUserId = 0;
        mFirstName = mFirstName_en = "";
        mSecondName = mSecondName_en = "";
        mLastName = mLastName_en = "";
        mCompany = mCompany_en = "";
        mWebsite = "";
        mPost = mPost_en = "";
        mEmail = "";
        mMobilePhone = "";
        mPhone = "";
        mPhoneExt = "";
        mAvatar = "";
        mLogin = "";
        mPassword = "";
        mCartGuid = "";
        mCity = "";

        mGenderId = 0;
        mCountryId = 0;
        mRegionId = 0;
        mStaffCountId = 0;
        mInfluenceId = 0;
    }
}
