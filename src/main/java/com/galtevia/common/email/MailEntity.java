/*
 * Plain holder for one mail's subject and HTML content, filled through the constructor or the
 * setters and read by the mail sender.
 */
package com.galtevia.common.email;

/**   
 *  mail subject and content holder
 */
public class MailEntity{

	private String SendSubject;
	private String SendContent;
	
	public MailEntity(){}
	
	public MailEntity(String sendSubject, String sendContent) {
		this.SendSubject = sendSubject;
		this.SendContent = sendContent;
	}

	public String getSendSubject() {
		return SendSubject;
	}

	public String getSendContent() {
		return SendContent;
	}

	public void setSendSubject(String sendSubject) {
		SendSubject = sendSubject;
	}

	public void setSendContent(String sendContent) {
		SendContent = sendContent;
	}
	
	/**
	 * Builds one entity and discards it; nothing is sent or printed.
	 */
	public static void main(String[] args) {
		new MailEntity("TITLE", "MESS");
	}
}
