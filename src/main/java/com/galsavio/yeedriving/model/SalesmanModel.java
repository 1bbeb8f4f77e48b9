/*
 * Holds a salesman's identity and the two licence prices, and picks the price that applies to the
 * current learner. Both pricing methods read the licence type from the application-wide
 * learnerModel. C2 selects c2Price, while C1, any other code or no type at all selects c1Price.
 */
package com.galsavio.yeedriving.model;

import com.galsavio.yeedriving.YeedrivingApplication;

import java.io.Serializable;

public class SalesmanModel implements Serializable {
    private static final long serialVersionUID = 302378939411470032L;

    private Integer smid;
    private String realName;
    private String phoneNumber;
    private Integer c1Price;
    private Integer c2Price;

    public Integer getSmid() {
        return smid;
    }

    public void setSmid(Integer smid) {
        this.smid = smid;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Integer getC1Price() {
        return c1Price;
    }

    public void setC1Price(Integer c1Price) {
        this.c1Price = c1Price;
    }

    public Integer getC2Price() {
        return c2Price;
    }

    public void setC2Price(Integer c2Price) {
        this.c2Price = c2Price;
    }

    /**
     * Puts the chosen price after a "￥" sign and cuts off the last two characters; for example, a
     * c1Price of 350000 becomes "￥350000" and then "￥3500".
     */
    public String getPriceString(){
        Integer licenceType = YeedrivingApplication.learnerModel.getLicenceType();
        String str;
        if(licenceType !=null) {
            if (licenceType.intValue() == LearnerModel.LICENCE_TYPE_C2) {
                str = "￥" + c2Price;
                str = str.substring(0,str.length() - 2);
            }else{
                str = "￥" + c1Price;
                str = str.substring(0,str.length() - 2);
            }
        }else{
            str = "￥" + c1Price;
            str = str.substring(0,str.length() - 2);
        }
        return str;
    }

    /**
     * Makes the same price choice as getPriceString but returns the raw number, unboxed to int.
     */
    public int getPrice(){
        Integer licenceType = YeedrivingApplication.learnerModel.getLicenceType();
        int price;
        if(licenceType !=null) {
            if (licenceType.intValue() == LearnerModel.LICENCE_TYPE_C2) {
                price = c2Price;
            }else{
                price = c1Price;
            }
        }else{
            price = c1Price;
        }
        return price;
    }
}
