/*
 * A Gson adapter that turns Message objects into JSON and back. When Config.encryptionEnabled is
 * set, it encrypts the body and media URL list on the way out and decrypts them on the way in.
 * Both directions leave field mapping to UserInfo.gsonForMessage and only swap these two fields.
 * Each AES call uses a key built from the message's own fields, chosen by its mv value, and the
 * reversed key serves as the IV.
 */
package com.quaberix.msgframework.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.quaberix.baselibrary.utils.SecurityUtils;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.db.Message;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageSerializeAdapter implements JsonSerializer<Message>, JsonDeserializer<Message> {

    @Override
    public Message deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        // Field mapping is done by the shared Gson instance; this adapter only post-processes Body
        // and MediaURLs afterwards.
        Message msg = UserInfo.gsonForMessage.fromJson(jsonObject, Message.class);

        // A failure is logged and not rethrown, so the message is still returned. If decryptBody
        // throws, Body and MediaURLs keep the values read from the JSON.
        if (Config.encryptionEnabled) try {
            msg.Body = decryptBody(msg);
            msg.MediaURLs = decryptMediaURLs(msg);
        } catch (Exception ex) {
            Utility.log(ex.getMessage());
        }

        return msg;
    }

    @Override
    public JsonElement serialize(Message msg, Type typeOfSrc, JsonSerializationContext context) {

        JsonElement result;

        if(Config.encryptionEnabled){

            // The plain values are kept so the caller's object is unchanged after the call; until
            // the restore below, the same object holds the encrypted values.
            String sdBodyObj = msg.Body;
            List<String> sdMediaUrlsObj = msg.MediaURLs;

            msg.Body = encrypt(msg);
            msg.MediaURLs = encryptMediaURLs(msg);

            result = UserInfo.gsonForMessage.toJsonTree(msg, Message.class);

            // restore the plain values on the in-memory message
            msg.Body = sdBodyObj;
            msg.MediaURLs = sdMediaUrlsObj;

        } else {
            result = UserInfo.gsonForMessage.toJsonTree(msg, Message.class);
        }

        return result;
    }

    public static String decryptBody(Message msg) {

        String body = Config.encryptionEnabled ? decrypt(msg) : msg.Body;

        // Deletion status overrides the decrypted text. The sender gets one fixed text for
        // deleted-for-me or deleted-for-everyone, and others get another fixed text only for
        // deleted-for-everyone; otherwise the decrypted body is kept.
        boolean isFromMe = msg.fromMe();

        if (isFromMe && (msg.DeleteStatus == Consts.MESSAGE_STATUS_DELETED_ME || msg.DeleteStatus == Consts.MESSAGE_STATUS_DELETED_EVERYONE))
            body = "Bu mesajı sildiniz.";
        else if (!isFromMe && msg.DeleteStatus == Consts.MESSAGE_STATUS_DELETED_EVERYONE)
            body = "Bu mesaj silindi.";

        return body;
    }

    public static String getMediaURL(Message msg, String encryptedUrl) {

        // The IV is the key reversed, as in encrypt and decrypt; for example, key "ab" gives IV
        // "ba".
        if (Config.encryptionEnabled) {
            String key = getEncryiptionKey(msg);
            String iv = new StringBuilder(key).reverse().toString();
            return SecurityUtils.decryptAES(key, iv, encryptedUrl);
        } else
            return encryptedUrl;
    }

    public static ArrayList<String> decryptMediaURLs(Message msg) {

        ArrayList<String> mediaURLsDecrypted = new ArrayList<>();

        // Null or empty input yields an empty list, never null.
        if (msg.MediaURLs != null && msg.MediaURLs.size() > 0)
            for (int i = 0; i < msg.MediaURLs.size(); i++)
                mediaURLsDecrypted.add(getMediaURL(msg, msg.MediaURLs.get(i)));

        return mediaURLsDecrypted;
    }

    public static ArrayList<String> encryptMediaURLs(Message msg) {

        ArrayList<String> mediaURLsEncrypted = new ArrayList<>();

        // A null or empty list becomes an empty list, so the serialized JSON carries [] rather
        // than null. The key and IV are computed once and reused for every URL.
        if (msg.MediaURLs != null && msg.MediaURLs.size() > 0) {
            String key = getEncryiptionKey(msg);
            String iv = new StringBuilder(key).reverse().toString();
            for (int i = 0; i < msg.MediaURLs.size(); i++)

                mediaURLsEncrypted.add(Config.encryptionEnabled
                        ? SecurityUtils.encryptAES(key, iv, msg.MediaURLs.get(i))
                        : msg.MediaURLs.get(i));
        }

        return mediaURLsEncrypted;
    }

    public static String getEncryiptionKey(Message msg) {
        // Only an mv equal to 2 selects the V2 key; values of 1 or less and every value above 2
        // fall back to V1.
        return msg.mv <= 1 ? getEncryiptionKeyV1(msg) :
                msg.mv == 2 ? getEncryiptionKeyV2(msg) :
                        getEncryiptionKeyV1(msg);
    }

    private static String getEncryiptionKeyV1(Message msg) {
        return msg.From + msg.To;
    }

    private static String getEncryiptionKeyV2(Message msg) {

        String messageId = msg.MessageID;

        // The id must have at least two characters and at least five dash-separated parts, because
        // the indexes below range from 0 to 4.
        char lastDigitOfMessageId = messageId.charAt(messageId.length() - 1);
        char secondLastDigitOfMessageId = messageId.charAt(messageId.length() - 2);

        // the last two characters of the message id pick two of its dash-separated parts
        int keyIndex1 = lastDigitOfMessageId % 5;
        // The indexes use the character code, not the digit value: '7' is 55, so 55 % 5 gives 0,
        // while '3' is 51, giving 1.
        int keyIndex2 = secondLastDigitOfMessageId % 5;

        String [] messageIdParts = messageId.split("-");

        // The key is From, the two chosen id parts, the application-wide messageEncryptKey and To,
        // concatenated in that order.
        return msg.From + messageIdParts[keyIndex1] + messageIdParts[keyIndex2] + MessageApplication.messageEncryptKey + msg.To;
    }

    public static String encrypt(Message msg) {
        // A null or empty body is returned unchanged, so it never reaches AES.
        if (!Config.encryptionEnabled || msg.Body == null || msg.Body.length() == 0) return msg.Body;

        String encryiptionKey = getEncryiptionKey(msg);
        String encryiptionKeyReverse = new StringBuilder(encryiptionKey).reverse().toString();

        return SecurityUtils.encryptAES(encryiptionKey, encryiptionKeyReverse, msg.Body);
    }

    public static String decrypt(Message msg) {
        // Unlike encrypt, this passes a null or empty body straight on to decryptAES.
        if (!Config.encryptionEnabled) return msg.Body;

        String encryiptionKey = getEncryiptionKey(msg);
        String encryiptionKeyReverse = new StringBuilder(encryiptionKey).reverse().toString();

        return SecurityUtils.decryptAES(encryiptionKey, encryiptionKeyReverse, msg.Body);
    }
}
