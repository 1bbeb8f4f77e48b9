/*
 * Holds a learner's profile on top of UserModel: licence type, identity and residence card
 * details, and flags for verification, exam progress, payment and application. The flags are
 * nullable Integers, so a value that was never set stays null, while the setters take int or
 * Integer and box the value. The public constants give the codes these flags are compared against.
 * getLicenceTypeText turns the stored licence code into a label for display.
 */
package com.galsavio.yeedriving.model;

import java.io.Serializable;

public class LearnerModel extends UserModel implements Serializable {
    private static final long serialVersionUID = 7334723466721465239L;
    //学车类型
    public static int LICENCE_TYPE_C1 = 1;
    public static int LICENCE_TYPE_C2 = 2;

    /**
     * Codes for isVerified; here 0 means in process, unlike TrainerModel, where 0 means not
     * verified.
     */
    public static final int IS_VERIFIED_INPROCESS = 0;
    public static final int IS_VERIFIED_NO = -1;
    public static final int IS_VERIFIED_YES = 1;

    //是否信息完整
    private Integer isVerified;
    //是否考过第一个科目
    private Integer isLevel1Pass;
    //是否考过第二个科目
    private Integer isLevel2Pass;
    //是否考过第三个科目
    private Integer isLevel3Pass;
    //是否考过第四个科目
    private Integer isLevel4Pass;

    //是否是本地人
    public static int IS_NATIVE_NO = 0;
    public static int IS_NATIVE_YES = 1;
    private Integer isNative;

    //身份证信息
    private String IDCNumber;
    private String IDCImageFront;
    private String IDCImageBack;

    //居住证信息
    private String RPCNumber;
    private String RPCImage;
    //学车类型
    private Integer licenceType;

    //是否付费学车
    public static final int IS_PAID_NO = 0;
    public static final int IS_PAID_YES = 1;
    private Integer isPaid;

    //是否上传过身份证
    private Integer isIDCardCommited;

    //是否申请上户
    private Integer isApplied;

    public LearnerModel() {
    }

    public Integer getLicenceType() {
        return licenceType;
    }

    /**
     * Maps the licence code to a label: 1 gives "C1", 2 gives "C2", and null or any other code
     * gives an empty string. The comparisons unbox licenceType against the int constants, which is
     * why the null check must come first.
     */
    public String getLicenceTypeText(){
        if(licenceType == null){
            return "";
        }else if(licenceType == LICENCE_TYPE_C1){
            return "C1";
        }else if(licenceType == LICENCE_TYPE_C2){
            return "C2";
        }
        return "";
    }

    /**
     * These int setters can never store null, but the Integer getters still return null until a
     * value has been set.
     */
    public void setLicenceType(int licenceType) {
        this.licenceType = licenceType;
    }

    public Integer getIsNative() {
        return isNative;
    }

    public void setIsNative(int isNative) {
        this.isNative = isNative;
    }

    public String getIDCNumber() {
        return IDCNumber;
    }

    public void setIDCNumber(String IDCNumber) {
        this.IDCNumber = IDCNumber;
    }

    public String getIDCImageFront() {
        return IDCImageFront;
    }

    public void setIDCImageFront(String IDCImageFront) {
        this.IDCImageFront = IDCImageFront;
    }

    public String getIDCImageBack() {
        return IDCImageBack;
    }

    public void setIDCImageBack(String IDCImageBack) {
        this.IDCImageBack = IDCImageBack;
    }

    public String getRPCNumber() {
        return RPCNumber;
    }

    public void setRPCNumber(String RPCNumber) {
        this.RPCNumber = RPCNumber;
    }

    public String getRPCImage() {
        return RPCImage;
    }

    public void setRPCImage(String RPCImage) {
        this.RPCImage = RPCImage;
    }

    public Integer getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified;
    }

    public Integer getIsLevel1Pass() {
        return isLevel1Pass;
    }

    public void setIsLevel1Pass(int isLevel1Pass) {
        this.isLevel1Pass = isLevel1Pass;
    }

    public Integer getIsLevel2Pass() {
        return isLevel2Pass;
    }

    public void setIsLevel2Pass(int isLevel2Pass) {
        this.isLevel2Pass = isLevel2Pass;
    }

    public Integer getIsLevel3Pass() {
        return isLevel3Pass;
    }

    public void setIsLevel3Pass(int isLevel3Pass) {
        this.isLevel3Pass = isLevel3Pass;
    }

    public Integer getIsLevel4Pass() {
        return isLevel4Pass;
    }

    public void setIsLevel4Pass(int isLevel4Pass) {
        this.isLevel4Pass = isLevel4Pass;
    }

    public Integer getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(Integer isPaid) {
        this.isPaid = isPaid;
    }

    public Integer getIsIDCardCommited() {
        return isIDCardCommited;
    }

    public void setIsIDCardCommited(Integer isIDCardCommited) {
        this.isIDCardCommited = isIDCardCommited;
    }

    public Integer getIsApplied() {
        return isApplied;
    }

    public void setIsApplied(Integer isApplied) {
        this.isApplied = isApplied;
    }
}
