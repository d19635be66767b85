/*
 * Callback contract through which incoming encryption traffic reaches a listener: announced public
 * keys, single and group ciphertext, group member key changes, generated keys, and changed session
 * keys for a contact or a group. Every callback carries a target string alongside its payload, and
 * the implementing side decides what each event does.
 */
package com.mitevan.controller.security;

/**
 * The listener interface for receiving encryption controller events.
 */
public interface EncryptionControllerListener {
	
	/**
	 * Delivers a sender's public key; originatorPublicKey belongs to originatorPhone.
	 */
	public void OnReceiveAddPublicKeyEvent(String originatorPhone, String originatorPublicKey, String target);

	
	
	
	
	/**
	 * On receive single message event
	 * 
	 * @param originatorPhone
	 * @param cipherText
	 * @param target
	 */
	public void onReceiveSingleMessageEvent(String originatorPhone,
			String cipherText, String target);

	/**
	 * On receive group message event
	 * 
	 * @param originatorPhone
	 * @param cipherText
	 * @param groupId
	 * @param groupName
	 * @param target
	 */
	public void onReceiveGroupMessageEvent(String originatorPhone,
			String cipherText, String groupId, String groupName, String target);


	/**
	 * On Receive Group Member Public Key Changed
	 * 
	 * @param user
	 */
	public void OnReceiveGroupMemberPublicKeyChanged(String user, String userPublicKey, String groupID, String target);

	/**
	 * On recieve generated key.
	 * 
	 * @param originatorPhone
	 * @param cipherText
	 * @param sessionID
	 * @param target
	 */
	public void onReceiveGeneratedKey(String originatorPhone,
			String cipherText, int sessionID, String keyType, String target);

	/**
	 * On Contact Session Key Changed
	 * 
	 * @param key
	 * @param target
	 * @param storageID
	 */
	public void onContactSessionKeyChanged(String key, String target, String storageID);

	/**
	 * On Group Session Key Changed
	 * 
	 * @param key
	 * @param target
	 * @param groupID
	 */
	public void onGroupSessionKeyChanged(String key, String target, String groupID);


}
