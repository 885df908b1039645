package com.valvirex.android.view.gridpassword;

/**
 * Package-private contract for the grid password widget; its listener type is nested in
 * GridPasswordView, so implementers depend on that class.
 */
interface PasswordView {
	/**
	 * Set password type
	 * 
	 * @param type
	 */
	public void setPasswordType(PasswordType type);

	/**
	 * Toggle password visibility
	 */
	public void togglePasswordVisibility();

	/**
	 * Set password visibility
	 * 
	 * @param isVisible
	 */
	public void setPasswordVisibility(boolean isVisible);

	/**
	 * Clear password message
	 */
	public void clearPassword();

	/**
	 * Get password message
	 * 
	 * @return
	 */
	public String getPassWord();

	/**
	 * Set password message
	 * 
	 * @param password
	 */
	public void setPassword(String password);

	/**
	 * Set the call back
	 * 
	 * @param onPasswordChangedListener
	 */
	public void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);
}
