/*
 * Persists small app settings through SimpleStorageUtil under fixed keys: message flags, the last
 * training field and trainer picked, and the service number and contact. Flags are stored as
 * strings and read back as booleans, per-user entries are keyed by the current user's uid, and the
 * two contact values fall back to string resources when nothing has been saved. Every call creates
 * its own SimpleStorageUtil, so the class itself holds no state.
 */
package com.galsavio.yeedriving.common;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.utils.SimpleStorageUtil;
import com.galsavio.yeedriving.utils.YCTool;

public class SpTool {
    public static final String LAST_TRAINER = "lasttrainer";
    public static final String LAST_TF = "lasttf";
    public static final String HAS_NEW_MESSAGE = "newmessage";
    public static final String IS_NOTIFY_NEW_MESSAGE = "isnotifynewmessage";
    public static final String SERVICE_NUMBER = "servicenumber";
    public static final String CONTACT = "contact";

    /**
     * Only the exact stored string "true" counts; a missing value, "false" or "TRUE" all yield
     * false.
     */
    public static boolean hasNewMessage() {
        String result = (String) new SimpleStorageUtil().load(HAS_NEW_MESSAGE);
        return result != null && result.equals("true") ? true : false;
    }

    public static void setHasNewMessage(String value) {
        new SimpleStorageUtil().save(HAS_NEW_MESSAGE, value);
    }

    public static boolean isNotifyNewMessage() {
        String result = (String) new SimpleStorageUtil().load(IS_NOTIFY_NEW_MESSAGE);
        // On first read the flag is missing, so "true" is written back; notification then defaults
        // on, and later reads find the saved value.
        if (YCTool.isStringNull(result)) {
            setNotifyNewMessage("true");
            return true;
        }
        return (result != null && result.equals("true")) ? true : false;
    }

    public static void setNotifyNewMessage(String value) {
        new SimpleStorageUtil().save(IS_NOTIFY_NEW_MESSAGE, value);
    }

    /**
     * The key is the uid joined with the suffix, so a uid of 42 stores under "42lasttf"; each user
     * keeps a separate entry, and userModel must be set before calling.
     */
    public static void setLastTF(TrainingFeildModel tfModel) {
        new SimpleStorageUtil().save(YeedrivingApplication.userModel.getUid() +
                LAST_TF, tfModel);
    }

    public static TrainingFeildModel getLastTF() {
        return (TrainingFeildModel) new SimpleStorageUtil().load(YeedrivingApplication.userModel.getUid() +
                LAST_TF);
    }

    public static void setLastTrainer(TrainerModel trainerModel) {
        new SimpleStorageUtil().save(YeedrivingApplication.userModel.getUid() +
                LAST_TRAINER, trainerModel);
    }

    public static TrainerModel getLastTrainer() {
        return (TrainerModel) new SimpleStorageUtil().load(YeedrivingApplication.userModel.getUid() +
                LAST_TRAINER);
    }

    public static void setServiceNumber(String serviceNumber) {
        new SimpleStorageUtil().save(SERVICE_NUMBER, serviceNumber);
    }

    /**
     * Only null falls back to the service_number resource; a saved empty string is returned as is.
     */
    public static String getServiceNumber() {
        String result = (String) new SimpleStorageUtil().load(SERVICE_NUMBER);
        return result != null ? result : YeedrivingApplication.getInstance()
                .getApplicationContext()
                .getString(R.string.service_number);
    }

    public static void setContact(String contact) {
        new SimpleStorageUtil().save(CONTACT, contact);
    }

    public static String getContact() {
        String result = (String) new SimpleStorageUtil().load(CONTACT);
        return result != null ? result : YeedrivingApplication.getInstance()
                .getApplicationContext()
                .getString(R.string.contact);
    }
}
