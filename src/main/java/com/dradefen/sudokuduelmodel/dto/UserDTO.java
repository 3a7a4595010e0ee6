/*
 * Carries a user's account fields between app and server: username, password, email, the
 * commercials and test-user flags, and the app build number. Each field is only stored and
 * returned, so the flags stay false and the build number 0 until set.
 */
package com.dradefen.sudokuduelmodel.dto;

public class UserDTO extends DTO
{
	private String mUsername;
	private String mPassword;
	private String mEmail;
	private boolean mShowCommercials;
	private boolean mTestUser;
	private int mAppBuildNumber;

	public UserDTO()
	{
		super();
	}

	public String getUsername()
	{
		return mUsername;
	}

	public void setUsername(String username)
	{
		this.mUsername = username;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public void setPassword(String password)
	{
		this.mPassword = password;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public void setEmail(String email)
	{
		this.mEmail = email;
	}

	public boolean isShowCommercials()
	{
		return mShowCommercials;
	}

	public void setShowCommercials(boolean showCommercials)
	{
		this.mShowCommercials = showCommercials;
	}

	public boolean isTestUser()
	{
		return mTestUser;
	}

	public void setTestUser(boolean testUser)
	{
		this.mTestUser = testUser;
	}

	public int getAppBuildNumber()
	{
		return mAppBuildNumber;
	}

	public void setAppBuildNumber(int appBuildNumber)
	{
		this.mAppBuildNumber = appBuildNumber;
	}
}
