package com.galtevia.common.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.util.MimeMessageParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class MailUtilTest {

	/**
	 * The tests expect the inbox to hold only their own mails, and port 25 must be free for the
	 * server to bind.
	 */
	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(new ServerSetup(25, "127.0.0.1", "smtp"))
			.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

	private static MimeMessageParser parse(MimeMessage m) throws Exception {
		return new MimeMessageParser(m).parse();
	}

	@Test
	public void mainSendsItsTestMailFromAuthUserToSendTo() throws Exception {
		MailUtil.main(new String[0]);

		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals("测试主题", got[0].getSubject());
		assertEquals("测试内容....", parse(got[0]).getHtmlContent());
		assertEquals("System <system@localhost>", got[0].getHeader("From")[0]);
		assertEquals("Receiver <receiver@localhost>", got[0].getHeader("To")[0]);
	}

	@Test
	public void queueIsSentAsOneMailUnderTheFirstSubject() throws Exception {
		// A capacity of 3 exactly fits the three adds; a fourth add would throw
		// IllegalStateException.
		BlockingQueue<MailEntity> queue = new ArrayBlockingQueue<MailEntity>(3);
		queue.add(new MailEntity("first", "a"));
		queue.add(new MailEntity("second", "b"));
		queue.add(new MailEntity("third", "c"));

		MailUtil.send(queue);

		// The send drains the queue while it builds the mail.
		assertTrue(queue.isEmpty());
		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals("first", got[0].getSubject());
		// Bodies are wrapped in p tags and joined in queue order, while the subject comes from the
		// head entry only.
		assertEquals("<p>a</p><p>b</p><p>c</p>", parse(got[0]).getHtmlContent());
	}

	@Test
	public void eachSendInOneProcessCarriesOnlyItsOwnMail() throws Exception {
		MailUtil.send("one", "first mail");
		MailUtil.send(new MailEntity("two", "second mail"));

		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(2, got.length);
		assertEquals("two", got[1].getSubject());
		assertEquals("second mail", parse(got[1]).getHtmlContent());
		// The whole raw second message is searched, so the first body must not show up in any part
		// or header.
		assertFalse(GreenMailUtil.getWholeMessage(got[1]).contains("first mail"));
	}

	@Test
	public void emptyMessageIsLoggedAndNotSent() {
		MailUtil.send("empty", "");

		// No exception is expected here, only an empty inbox.
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
