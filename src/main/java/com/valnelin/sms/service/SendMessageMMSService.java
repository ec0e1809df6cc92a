/*
 * A send request first marks the stored MMS as outbox with status 4, then composes the m-send-req,
 * ensures a route to the MMS centre, posts it over HTTP and parses the answer. The result code
 * goes out as the initial result of an ordered broadcast, and the callback action comes back here
 * to store the message as sent or failed. Both paths reload the message by id through store, the
 * only method here that reads or writes the database.
 */
package com.valnelin.sms.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.mms.transaction.HttpUtils;
import com.google.android.mms.APN;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendConf;
import com.google.android.mms.pdu.SendReq;
import com.mms.apn.util.ApnUtils;
import com.mms.apn.util.RouteUtils;
import com.valnelin.sms.ErrorLogger;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.MMS;
import com.valnelin.sms.provider.MMSPart;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.receiver.MessageMMSStatusReceiver;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.utils.NamedIntentService;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends a stored MMS (ACTION_SEND_MMS): its parts and text go as an m-send-req to the MMS centre of the access
 * point. The outcome is the result code of ACTION_NOTIFY_MESSAGE_MMS_SENT, which MessageMMSStatusReceiver hands back
 * (ACTION_CALLBACK_UPDATE_MESSAGE) to store the message as sent or failed.
 */
public final class SendMessageMMSService extends NamedIntentService {
	private static final String EXTRA_ID = "com.valnelin.sms.EXTRA_MESSAGE_ID";

	public SendMessageMMSService() {
		super("SendMessageMMSService");
	}

	public static void send(Context context, MMS mms) {
		send(context, mms.id);
	}

	public static void send(Context context, long mmsId) {
		NamedIntentService.start(context, new Intent("com.valnelin.sms.ACTION_SEND_MMS")
				.setClass(context, SendMessageMMSService.class).putExtra(EXTRA_ID, mmsId));
	}

	@Override
	protected void handleIntent(Intent intent) {
		long id = intent.getLongExtra(EXTRA_ID, 0);
		if ("com.valnelin.sms.ACTION_SEND_MMS".equals(intent.getAction())) {
			sendMms(id);
		} else if ("com.valnelin.sms.ACTION_CALLBACK_UPDATE_MESSAGE".equals(intent.getAction())) {
			// Only RESULT_OK counts as sent; a missing code defaults to MMS_ERROR_UNSPECIFIED and
			// is stored as failed.
			boolean sent = intent.getIntExtra("com.valnelin.sms.EXTRA_RESULT_CODE", SmsManager.MMS_ERROR_UNSPECIFIED) == Activity.RESULT_OK;
			store(id, sent ? Message.TYPE_SENT : Message.TYPE_FAILED, sent ? 0 : Message.TYPE_FAILED);
		}
	}

	private void sendMms(long id) {
		// When no MMS is stored for the id, store returns null and nothing is sent or broadcast.
		Object[] stored = store(id, Message.TYPE_OUTBOX, 4);
		if (stored == null) return;
		int result = Activity.RESULT_OK;
		try {
			APN apn = ApnUtils.loadApn(this);
			byte[] pdu = new PduComposer(this, createRequest((MMS) stored[0], (MMSPart[]) stored[1])).make();
			RouteUtils.ensureRouteToHost(this, apn.mmsc, apn.proxy);
			// The proxy is used only when the access point names one.
			byte[] answer = HttpUtils.httpConnection(this, -1L, apn.mmsc, pdu, 1, !TextUtils.isEmpty(apn.proxy), apn.proxy, apn.getProxyPort());
			GenericPdu conf = new PduParser(answer, true).parse();
			// An answer that is not an m-send-conf, or one whose response status is not OK, counts
			// as an unspecified error.
			if (!(conf instanceof SendConf) || ((SendConf) conf).getResponseStatus() != PduHeaders.RESPONSE_STATUS_OK) {
				result = SmsManager.MMS_ERROR_UNSPECIFIED;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
			// Any exception on the way, from loading the APN to parsing the answer, is logged and
			// reported as an IO error, and the broadcast still goes out.
			result = SmsManager.MMS_ERROR_IO_ERROR;
		}
		Intent sent = new Intent("com.valnelin.sms.ACTION_NOTIFY_MESSAGE_MMS_SENT")
				.setClass(this, MessageMMSStatusReceiver.class).putExtra(EXTRA_ID, id);
		sendOrderedBroadcast(sent, null, null, null, result, null, null);
	}

	/** The m-send-req of the MMS: its pictures, then its text. */
	private static SendReq createRequest(MMS mms, MMSPart[] parts) {
		SendReq request = new SendReq();
		request.setTo(EncodedStringValue.extract(mms.address));
		// The MMS date header counts seconds, so milliseconds are divided by 1000.
		request.setDate(System.currentTimeMillis() / 1000);
		PduBody body = new PduBody();
		for (MMSPart part : parts) {
			// File names are numbered by the parts already in the body: with two parts added, an
			// image without a name becomes image_2.jpg. Images and part texts keep their order,
			// and the message body is added last.
			if (part.isImage()) body.addPart(createPart(part.getName() != null ? part.getName() : "image_" + body.getPartsNum() + ".jpg",
					"image/jpeg", part.getData()));
			else if (part.text != null) body.addPart(createPart("text_" + body.getPartsNum() + ".txt", "text/plain", part.text.toString().getBytes(StandardCharsets.UTF_8)));
		}
		// An empty or null body adds no part.
		if (!TextUtils.isEmpty(mms.body)) body.addPart(createPart("text_" + body.getPartsNum() + ".txt", "text/plain", mms.body.getBytes(StandardCharsets.UTF_8)));
		request.setBody(body);
		return request;
	}

	private static PduPart createPart(String name, String contentType, byte[] data) {
		PduPart part = new PduPart();
		part.setName(name.getBytes());
		part.setContentLocation(name.getBytes());
		// The same name serves as name, content location and angle-bracketed content id, so
		// text_1.txt gives <text_1.txt>.
		part.setContentId(("<" + name + ">").getBytes());
		part.setContentType(contentType.getBytes());
		// createRequest encodes all text as UTF-8, so only text parts declare that charset.
		if (contentType.startsWith("text/")) part.setCharset(CharacterSets.UTF_8);
		part.setData(data);
		return part;
	}

	/** Stores the message's state; returns the MMS and its parts (null when it is gone). */
	private Object[] store(long id, int type, int status) {
		MMS mms;
		MMSPart[] parts;
		DatabaseManager manager = DatabaseManager.getInstance();
		try {
			DatabaseHelper helper = manager.acquire();
			Message message = helper.getMessage(id);
			// Anything not stored as an MMS, including no message at all, returns null, and the
			// finally still releases the database.
			if (!(message instanceof MMS)) return null;
			mms = (MMS) message;
			parts = helper.getMMSParts(id).toArray(new MMSPart[0]);
			mms.type = type;
			mms.status = status;
			helper.updateMms(mms, 0, parts);
		} finally {
			manager.release();
		}
		MessageUtils.notifyChange(this, 8, mms.threadId);
		return new Object[]{mms, parts};
	}
}
