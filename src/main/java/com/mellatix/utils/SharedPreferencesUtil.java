/*
 * Wraps one private SharedPreferences file as a process-wide singleton and stores the signed-in
 * user as separate keys. saveApplicationUser first clears the user keys, then writes each field
 * along with a userLogIn flag. getApplicationUser rebuilds a UserItem from those keys only while
 * that flag is true. Each typed put commits at once, so every saved field is its own write. The
 * host-mode flag lives in the same file but is not a user key, so clearing the user leaves it in
 * place.
 */
package com.mellatix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellatix.models.UserItem;

public class SharedPreferencesUtil {
	
	private static SharedPreferencesUtil sharedPreferencesUtil = null;
	
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	
	/**
	 * Reads the name field, whose initializer runs before this constructor body even though the
	 * field is declared at the end of the class.
	 */
	private SharedPreferencesUtil(Context context) {
		mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
	}
	
	/**
	 * The first caller's context creates the instance; later calls return that instance and ignore
	 * their own context.
	 */
	public static SharedPreferencesUtil getInstance(Context context) {
		if (sharedPreferencesUtil == null) {
			sharedPreferencesUtil = new SharedPreferencesUtil(context);
		}
		
		return sharedPreferencesUtil;
	}
	
  public void clearApplicationUSer() {
    remove("userLogIn");
    remove("userID");
    remove("userEmail");
    remove("userNameSurname");
    remove("userPhone");

    remove("userUserType");
    remove("userImgUrl");
    remove("userAddress");
    remove("userStatus");
    remove("userLat");
    remove("userLng");
    remove("userIdentityUrl");
  }

  public boolean isHostMode() {
    return getBooleanValue("isHostMode", false);
  }

  public void setHostMode(boolean isHostMode) {
    putBooleanValue("isHostMode", isHostMode);
  }

  public void saveApplicationUser(UserItem userItem) {
    clearApplicationUSer();

    putBooleanValue("userLogIn", true);

    putIntValue("userID", userItem.getId());
    putStringValue("userEmail", userItem.getEmail());
    putStringValue("userNameSurname", userItem.getNameSurname());
    putStringValue("userPhone", userItem.getPhoneNumber());

    putIntValue("userUserType", userItem.getUserType());
    putStringValue("userImgUrl", userItem.getImgUrl());
    putStringValue("userAddress", userItem.getAddress());
    putIntValue("userStatus", userItem.getStatus());
    putStringValue("userLat", userItem.getLat());
    putStringValue("userLng", userItem.getLng());
    putStringValue("userIdentityUrl", userItem.getIdentityUrl());
    putStringValue("userAbout", userItem.about);
  }

  public UserItem getApplicationUser(){

    // Without the userLogIn flag this returns null; any missing user key falls back to 0 or the
    // empty string.
    if(getBooleanValue("userLogIn", false)){
      UserItem applicationUserItem = new UserItem(
        getIntValue("userID", 0),
        getStringValue("userEmail", ""),
        getStringValue("userNameSurname", ""),

        getStringValue("userPhone", ""),
        getIntValue("userUserType", 0),
        getStringValue("userImgUrl", ""),
        getStringValue("userAddress", ""),

        getIntValue("userStatus", 0),
        getStringValue("userLat", ""),
        getStringValue("userLng", ""),

        getStringValue("userIdentityUrl", ""),
        getStringValue("userAbout", ""));

      return applicationUserItem;
    }
    return null;
  }
  
	
	
	public SharedPreferences getSP(){
		return mSharedPreferences;
	}
	
	public SharedPreferences.Editor getEditor(){
		return mEditor;
	}
	
	/**
	 * commit() writes synchronously on the calling thread; the same editor is reused for every put
	 * and remove.
	 */
	public void putLongValue(String KEY, long VALUE){
		mEditor.putLong(KEY, VALUE).commit();
	}
	
	public void putIntValue(String KEY, int VALUE){
		mEditor.putInt(KEY, VALUE).commit();
	}
	
	public void putStringValue(String KEY, String VALUE){
		mEditor.putString(KEY, VALUE).commit();
	}

	public void putBooleanValue(String KEY, boolean VALUE){
		mEditor.putBoolean(KEY, VALUE).commit();
	}

	public long getLongValue(String KEY, long defVALUE){
		return mSharedPreferences.getLong(KEY, defVALUE);
	}
	
	public int getIntValue(String KEY, int defVALUE){
		return mSharedPreferences.getInt(KEY, defVALUE);
	}
	
	public boolean getBooleanValue(String KEY, boolean defVALUE){
		return mSharedPreferences.getBoolean(KEY, defVALUE);
	}
	
	public String getStringValue(String KEY, String defVALUE){
		return mSharedPreferences.getString(KEY, defVALUE);
	}
	
	/**
	 * Removes every key in the file, including the host-mode flag, not only the user keys.
	 */
	public void clear(){
		mEditor.clear().commit();
	}
	
	public void remove(String KEY){
		mEditor.remove(KEY).commit();
	}
	
	String name = "::eatandshare::";
}
