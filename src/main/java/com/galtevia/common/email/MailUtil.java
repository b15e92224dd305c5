/*
 * Sends HTML mail over SMTP using host, credentials and recipient read once from mail.properties.
 * Each send builds a fresh client from those shared properties, sets subject and body, and sends
 * it. The queue overload merges many entries into one body before delegating. All public senders
 * lock on the class.
 */
package com.galtevia.common.email;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

/**
 * mail send tools
 */
public class MailUtil {
	
	/**
	 * Loaded only by the static block; client() reads its keys smtpHost, authUser, authPass and
	 * SendTo.
	 */
	private static final Properties property = new Properties();
	private static boolean debug = false;
	private static boolean ssl = false;
	private static final String sslSmtpPort = "465";
	private static final String charset = "UTF-8";
	
	static final Log log = LogFactory.getLog(MailUtil.class);

	static {

		// read mail.properties
		try (InputStream in = MailEntity.class
					.getResourceAsStream("/mail.properties")) {
			// A missing resource yields a null stream, so load throws NullPointerException, caught
			// below, and the properties stay empty.
			property.load(in);		
		} catch (NullPointerException ee) {
			log.error(" mail.properties  has  not  finded  ");
		} catch (IOException e) {
			log.error(" mail.properties  can't  be  openned   ");
		}
	}

	/**
	 * a new client for each mail, as an Email builds its message once
	 */
	private static HtmlEmail client() {
		HtmlEmail client = new HtmlEmail();
		try {
			// Any absent key makes trim throw; the catch logs it and returns the client configured
			// only up to that step.
			client.setHostName(property.getProperty("smtpHost").trim());			 
			client.setAuthenticator(new DefaultAuthenticator(property.getProperty("authUser").trim(),
									property.getProperty("authPass").trim()));
			client.setDebug(debug);
			 			
			// SSL Check 
			if (ssl) {
				// set SSL
				client.setSSL(ssl); 

				// set Port
				client.setSslSmtpPort(sslSmtpPort);
			}
			client.setCharset(charset);
			// The auth user also serves as sender address.
			client.setFrom(property.getProperty("authUser").trim(), "System");
			client.addTo(property.getProperty("SendTo").trim(), "Receiver");

		} catch (Exception eee) {
			log.error("mail.properties configure err:"+eee.getMessage());
		}
		return client;
	}

	/**
	 *  base mail sender
	 * @param subject
	 * @param message
	 */
	public static synchronized void send(String subject, String message)
	{
		MailEntity mail = new MailEntity();
		mail.setSendSubject(subject);
		mail.setSendContent(message);
		
		send(mail);
	}
		
	/**
	 * simple one mail sender
	 * @param m
	 */
	public static synchronized void send(MailEntity m) {
		try {
			HtmlEmail client = client();
			client.setSubject(m.getSendSubject());
			client.setHtmlMsg(m.getSendContent());
			// Send failures are only logged, never rethrown to the caller.
			client.send();
			
			log.info("about '"+m.getSendSubject()+"'  mail is sended successed!");
		} catch (EmailException ee) {
			log.error("about '"+m.getSendSubject()+"' mail is sended error",ee);
		}
	}

	/**
	 * sends all queued mails as one mail under the first mail's subject
	 * @param ms
	 */
	public static synchronized void send(BlockingQueue<MailEntity> ms) {
		StringBuilder mstrs = new StringBuilder("");
	
		String subject = null;
		// Drains the queue, taking the subject from the first entry only. Example: (A,"x") then
		// (B,"y") gives subject A and body <p>x</p><p>y</p>.
		while (ms.size() > 0) {
			if (subject == null) {
				MailEntity m = ms.poll();
				subject = m.getSendSubject();
				
				mstrs.append("<p>" + m.getSendContent() + "</p>");

			} else {
				mstrs.append("<p>" + ms.poll().getSendContent() + "</p>");
			}
		}
		
		// An empty queue still sends one mail, with null subject and empty body.
		send(subject, mstrs.toString());
	}

	public static void main(String[] args) {
		send("测试主题", "测试内容....");
	}
}
