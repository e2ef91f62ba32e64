/*
 * Contract for storing, restoring and clearing the user profile.
 */
package com.dranomex.leader.cpm.userProfile;

public interface UserProfileManagerInterface
{
    void save();

    void load();

    void clear();
}
