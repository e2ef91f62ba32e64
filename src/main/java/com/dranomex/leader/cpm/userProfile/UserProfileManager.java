/*
 * Persists the app-wide UserProfile instance to the default shared preferences and reads it back,
 * using one key per field under a "UserProfile." prefix. The profile is taken once from
 * UserProfile.getInstance() into a static field, so every manager instance works on the same
 * object and only the Context differs. First name, second name, last name, company and post are
 * stored twice: under "_en" keys while the profile's language is set to EN, and under plain keys
 * while it is RU. load follows the same order, and clear empties the profile before saving it.
 */
package com.dranomex.leader.cpm.userProfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserProfileManager implements UserProfileManagerInterface
{
    private Context mContext;
    /**
     * Shared by all instances and set once when the class is loaded.
     */
    private static UserProfile userProfile;

    static {
        userProfile = UserProfile.getInstance();
    }

    public UserProfileManager(Context context)
    {
        mContext = context;
    }

    @Override
    public void save()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("UserProfile.Login", userProfile.getLogin());
        editor.putString("UserProfile.Password", userProfile.getPassword());

        // The language is set before each group so that the getters below read the matching
        // values; save leaves the profile set to RU.
        userProfile.setLang("EN");

        editor.putString("UserProfile.FirstName_en", userProfile.getFirstName());
        editor.putString("UserProfile.SecondName_en", userProfile.getSecondName());
        editor.putString("UserProfile.LastName_en", userProfile.getLastName());
        editor.putString("UserProfile.Company_en", userProfile.getCompany());
        editor.putString("UserProfile.Post_en", userProfile.getPost());

        userProfile.setLang("RU");

        editor.putString("UserProfile.FirstName", userProfile.getFirstName());
        editor.putString("UserProfile.SecondName", userProfile.getSecondName());
        editor.putString("UserProfile.LastName", userProfile.getLastName());
        editor.putString("UserProfile.Company", userProfile.getCompany());
        editor.putString("UserProfile.Post", userProfile.getPost());
        editor.putString("UserProfile.Website", userProfile.getWebsite());
        editor.putString("UserProfile.Email", userProfile.getEmail());
        editor.putString("UserProfile.MobilePhone", userProfile.getMobilePhone());
        editor.putString("UserProfile.Phone", userProfile.getPhone());
        editor.putString("UserProfile.PhoneExt", userProfile.getPhoneExt());
        editor.putString("UserProfile.Avatar", userProfile.getAvatar());
        editor.putString("UserProfile.City", userProfile.getCity());
        editor.putString("UserProfile.CartGuid", userProfile.getCartGuid());

        editor.putLong("UserProfile._Id", userProfile.getId());
        editor.putLong("UserProfile.UserId", userProfile.getUserId());
        editor.putLong("UserProfile.CountryId", userProfile.getCountryId());
        editor.putLong("UserProfile.GenderId", userProfile.getGenderId());
        editor.putLong("UserProfile.InfluenceId", userProfile.getInfluenceId());
        editor.putLong("UserProfile.RegionId", userProfile.getRegionId());
        editor.putLong("UserProfile.StaffCountId", userProfile.getStaffCountId());

        // commit writes synchronously and its boolean result is not checked; the editor's task
        // calls save on its background thread.
        editor.commit();
    }

    @Override
    public void load()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Missing keys read as "" or 0. A stored id of 0 is what the editor writes for a spinner
        // left on "not selected".
        userProfile.setLogin(preferences.getString("UserProfile.Login", ""));
        userProfile.setPassword(preferences.getString("UserProfile.Password", ""));

        userProfile.setLang("EN");

        userProfile.setFirstName(preferences.getString("UserProfile.FirstName_en", ""));
        userProfile.setSecondName(preferences.getString("UserProfile.SecondName_en", ""));
        userProfile.setLastName(preferences.getString("UserProfile.LastName_en", ""));
        userProfile.setCompany(preferences.getString("UserProfile.Company_en", ""));
        userProfile.setPost(preferences.getString("UserProfile.Post_en", ""));

        userProfile.setLang("RU");

        userProfile.setFirstName(preferences.getString("UserProfile.FirstName", ""));
        userProfile.setSecondName(preferences.getString("UserProfile.SecondName", ""));
        userProfile.setLastName(preferences.getString("UserProfile.LastName", ""));
        userProfile.setCompany(preferences.getString("UserProfile.Company", ""));
        userProfile.setPost(preferences.getString("UserProfile.Post", ""));

        userProfile.setWebsite(preferences.getString("UserProfile.Website", ""));
        userProfile.setEmail(preferences.getString("UserProfile.Email", ""));
        userProfile.setMobilePhone(preferences.getString("UserProfile.MobilePhone", ""));
        userProfile.setPhone(preferences.getString("UserProfile.Phone", ""));
        userProfile.setPhoneExt(preferences.getString("UserProfile.PhoneExt", ""));
        userProfile.setAvatar(preferences.getString("UserProfile.Avatar", ""));
        userProfile.setCity(preferences.getString("UserProfile.City", ""));
        userProfile.setCartGuid(preferences.getString("UserProfile.CartGuid", ""));

        userProfile.setId(preferences.getLong("UserProfile._Id", 0));
        userProfile.setUserId(preferences.getLong("UserProfile.UserId", 0));
        userProfile.setCountryId(preferences.getLong("UserProfile.CountryId", 0));
        userProfile.setGenderId(preferences.getLong("UserProfile.GenderId", 0));
        userProfile.setInfluenceId(preferences.getLong("UserProfile.InfluenceId", 0));
        userProfile.setRegionId(preferences.getLong("UserProfile.RegionId", 0));
        userProfile.setStaffCountId(preferences.getLong("UserProfile.StaffCountId", 0));

        // Unlike save, load leaves the profile's language set to EN.
        userProfile.setLang("EN");
    }

    @Override
    public void clear()
    {
        // Stored keys are overwritten with the cleared values rather than removed.
        userProfile.clear();
        save();
    }
}
