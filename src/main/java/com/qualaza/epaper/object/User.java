/*
 * A serializable bean for the signed-in account that holds the session, the profile, the social
 * bindings, the fund account state, the bound bank cards and the subscribed channels. It is kept
 * under CACHE_KEY in the app cache or written to CACHE_FILE_PATH, so every field added here
 * becomes part of the saved form. The bank cards have two getter/setter pairs over one field.
 * isCardBound works out card state from that field instead of storing it.
 */
package com.qualaza.epaper.object;

import com.qualaza.epaper.util.Constant;
import java.io.Serializable;
import java.util.List;

/**
 * 用户 (the logged-in user: session id, profile, bindings and fund account).
 */
public class User implements Serializable {

    /**
     * Changing this makes users saved before the change fail to deserialize.
     * FileIOUtil.readObjectFromFile returns null for such a file.
     */
    private static final long serialVersionUID = 1100714678762169714L;

    /**
     * the session id sent with each request; null once logged out
     */
    private String sid;
    private String uid;
    private String userName;
    private String password;
    private String email;
    private String phone;
    private String trueName;
    private String company;
    private String position;
    private String industry;
    private String photoUrl;
    private int age;
    /**
     * when the session expires, in ms
     */
    private long expires;
    /**
     * 1 when a mobile number is bound
     */
    private int mobileBindStatus;
    /**
     * The binding info is kept as raw strings, and this class does not parse them.
     */
    private String sinaBindInfo;
    private String wechatBindInfo;
    /**
     * the fund account's holder
     */
    private String accountName;
    private String identityNo;
    /**
     * the fund risk test result; 0 while the test is not taken
     */
    private int riskLevel;
    private String riskLevelText;
    /**
     * the fund account is opened
     */
    private boolean accountOpened;
    /**
     * the bound bank cards
     */
    private List<PaymentInfo> paymentInfos;
    /**
     * the channels the user subscribed to
     */
    private List<VchannelID> channels;

    /**
     * Cache key of the logged-in user (AppCache), and the file the older screens save it to.
     */
    public static final String CACHE_KEY = "user";
    /**
     * Built once when the class loads by appending to Constant.CACHE_PATH, so it always lies in
     * whatever folder that constant names.
     */
    public static final String CACHE_FILE_PATH = Constant.CACHE_PATH + "user";

    public String getSid() {
        return sid;
    }

    /**
     * Nothing in this class clears the profile, cards or channels when sid is set to null.
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public int getMobileBindStatus() {
        return mobileBindStatus;
    }

    public void setMobileBindStatus(int mobileBindStatus) {
        this.mobileBindStatus = mobileBindStatus;
    }

    public String getSinaBindInfo() {
        return sinaBindInfo;
    }

    public void setSinaBindInfo(String sinaBindInfo) {
        this.sinaBindInfo = sinaBindInfo;
    }

    public String getWechatBindInfo() {
        return wechatBindInfo;
    }

    public void setWechatBindInfo(String wechatBindInfo) {
        this.wechatBindInfo = wechatBindInfo;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public int getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(int riskLevel) {
        this.riskLevel = riskLevel;
    }

    public String getRiskLevelText() {
        return riskLevelText;
    }

    public void setRiskLevelText(String riskLevelText) {
        this.riskLevelText = riskLevelText;
    }

    public boolean isAccountOpened() {
        return accountOpened;
    }

    public void setAccountOpened(boolean accountOpened) {
        this.accountOpened = accountOpened;
    }

    public List<PaymentInfo> getPaymentInfos() {
        return paymentInfos;
    }

    /**
     * The list is stored by reference, so adding a card to it later changes what isCardBound and
     * both getters report.
     */
    public void setPaymentInfos(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }

    /** The same value as {@link #getPaymentInfos()}, under the name the newer screens use. */
    public List<PaymentInfo> getPaymentInfoList() {
        return paymentInfos;
    }

    /**
     * Writes the same field as setPaymentInfos, so whichever setter runs last wins and both
     * getters return its list.
     */
    public void setPaymentInfoList(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }

    public List<VchannelID> getChannels() {
        return channels;
    }

    public void setChannels(List<VchannelID> channels) {
        this.channels = channels;
    }

    /**
     * @return true when a bank card is bound to the fund account
     */
    public boolean isCardBound() {
        // False for a null list and for an empty one, e.g. null → false, [] → false, one card →
        // true. The null test comes first so size() is never called on null.
        return paymentInfos != null && paymentInfos.size() > 0;
    }
}
