/*
 * UserProfileManager keeps both language slots of the profile (Russian under the plain keys,
 * English under the _en keys) whatever language is active when it saves, and load gives each
 * UI language its slot back.
 */
package com.dranomex.leader.cpm.login;

import android.preference.PreferenceManager;

import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.userProfile.UserProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserProfileManagerTest {
    private final UserProfile profile = UserProfile.getInstance();
    private final UserProfileManager manager = new UserProfileManager(RuntimeEnvironment.getApplication());

    @Test
    public void bothLanguageSlotsSurviveASaveMadeInAnyLanguageAndALoad() {
        profile.clear();
        profile.setLogin("ivan@example.com");
        profile.setLang("EN");
        profile.setFirstName("Ivan");
        profile.setCompany("Tekhmash LLC");
        profile.setLang("RU");
        profile.setFirstName("Иван");
        profile.setCompany("ООО Техмаш");
        profile.setLang("de");  // the UI language when the profile is saved

        manager.save();
        profile.clear();
        manager.load();

        assertEquals("ivan@example.com", profile.getLogin());
        assertEquals("Ivan", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("UserProfile.FirstName_en", null));
        for (String lang : new String[]{"ru", "RU"}) {
            profile.setLang(lang);
            assertEquals("Иван", profile.getFirstName());
            assertEquals("ООО Техмаш", profile.getCompany());
        }
        for (String lang : new String[]{"en", "de", "fr"}) {
            profile.setLang(lang);
            assertEquals("Ivan", profile.getFirstName());
            assertEquals("Tekhmash LLC", profile.getCompany());
        }
    }
}
