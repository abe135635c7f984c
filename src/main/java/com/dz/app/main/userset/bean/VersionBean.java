/*
 * Holds one version record from the server: the newest and forced-upgrade version numbers, the
 * description, the upgrade file path, and integer flags for the child product, new-version state
 * and reminder interval. VersionModel builds it from the response JSON, and SetPresenter compares
 * its version numbers with the running app's version to decide which view callback to use.
 */
package com.dz.app.main.userset.bean;

import com.dz.app.entity.VersionItem;

import java.io.Serializable;

/**
 * [产品版本信息],获取最新的产品版本信息，对象
 */

public class VersionBean implements Serializable {

    private int  childProductId;     //子产品ID，0：产品级别，其他子产品ID
    private String  forceUpgradeVerNumber;     //强制升级开始版本号，系统版本号符合该版本号和最低版本号之间，强制升级
    private int  isNewVer;     //否有新版本，0-无新版本，1-有新版本
    private int  notice;     //提醒间隔时间，单位小时
    private String  verFileUrl;     //升级文件绝对路径
    private String  verInfo;     //版本描述信息
    private String  versionNumber;     //最新版本号

    /**
     * A null item leaves the bean unchanged. Otherwise only the four string fields are overwritten
     * from the item, so childProductId, isNewVer and notice keep whatever values they had before.
     */
    public void copy(VersionItem item) {

        if (item == null) {
            return;
        }

        setVersionNumber(item.getVersionNumber());
        setForceUpgradeVerNumber(item.getVersionNumber());
        setVerInfo(item.getVerInfo());
        setVerFileUrl(item.getVerFileUrl());

    }

    public int getChildProductId() {
        return childProductId;
    }

    public String getForceUpgradeVerNumber() {
        return forceUpgradeVerNumber;
    }

    public int getIsNewVer() {
        return isNewVer;
    }

    public int getNotice() {
        return notice;
    }

    public String getVerFileUrl() {
        return verFileUrl;
    }

    public String getVerInfo() {
        return verInfo;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setChildProductId(final int childProductId) {
        this.childProductId = childProductId;
    }

    public void setForceUpgradeVerNumber(final String forceUpgradeVerNumber) {
        this.forceUpgradeVerNumber = forceUpgradeVerNumber;
    }

    public void setIsNewVer(final int isNewVer) {
        this.isNewVer = isNewVer;
    }

    public void setNotice(final int notice) {
        this.notice = notice;
    }

    public void setVerFileUrl(final String verFileUrl) {
        this.verFileUrl = verFileUrl;
    }

    public void setVerInfo(final String verInfo) {
        this.verInfo = verInfo;
    }

    public void setVersionNumber(final String versionNumber) {
        this.versionNumber = versionNumber;
    }

}
