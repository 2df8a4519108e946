/*
 * Mutable record of one device on the local network. DISCO sets fwver, name, hwid, model, vendor,
 * pcau, group, pair and feature from the key lines of a discovery response, and ip from the sender
 * address. DataController.deviceAdd then either appends the record or copies its values into the
 * stored entry with the same hwid. Every field is public and also has a getter and a setter, so it
 * can be read or written either way.
 */
package com.bralalix.wifimusic.dual;

public class Device {
    /**
     * Raw text of the FWVER response line, stored without parsing.
     */
    public String fwver;
    /**
     * deviceSort orders the device list by this text using a Collator.
     */
    public String name;
    /**
     * Dotted address of the datagram sender, not a field of the payload.
     */
    public String ip;
    /**
     * The key that deviceAdd and getDeviceByHwid match on, ignoring case. Every stored Device
     * needs a non-null value, because deviceAdd calls equalsIgnoreCase on it.
     */
    public String hwid;
    /**
     * pcau, group and pair hold the raw text after the colon of the PCAU, GROUP and PAIR response
     * lines.
     */
    public String pcau;
    public String model;
    public String vendor;
    public String group;
    public String pair;
    /**
     * Decimal text of a bit mask that deviceHasFeature tests against the FEATURE constants; null
     * counts as having every feature.
     */
    public String feature;
    /**
     * Written by setModename and read by modlename(), the only getter without a get prefix.
     */
    public String modlename;
    public String def_ssid;
    public boolean is_need_to_upgrade_fw;
    public String wlan_mode;
    /**
     * Copied into the stored entry by deviceAdd; discovery does not set it.
     */
    public String ssid;
    public String encrypt;
    public String wepkey_value;
    public String psk_value;
    public String dhcp;
    public String play_password;
    public String deny_interrupt;

    /**
     * Leaves every String null and is_need_to_upgrade_fw false; DataController.getDevice returns
     * such a blank Device when the list is empty.
     */
    public Device() {
    }

    public void setFwver(String fwver) {
        this.fwver = fwver;
    }

    public void setModename(String modename) {
        this.modlename = modename;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setHwid(String hwid) {
        this.hwid = hwid;
    }

    public void setPcau(String pcau) {
        this.pcau = pcau;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setPair(String pair) {
        this.pair = pair;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setIs_need_to_upgrade_fw(boolean is_need_to_upgrade_fw) {
        this.is_need_to_upgrade_fw = is_need_to_upgrade_fw;
    }

    public void setWlan_mode(String wlan_mode) {
        this.wlan_mode = wlan_mode;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public void setWepkey_value(String wepkey_value) {
        this.wepkey_value = wepkey_value;
    }

    public void setPsk_value(String psk_value) {
        this.psk_value = psk_value;
    }

    public void setDhcp(String dhcp) {
        this.dhcp = dhcp;
    }

    public void setPlay_password(String play_password) {
        this.play_password = play_password;
    }

    public void setDeny_interrupt(String deny_interrupt) {
        this.deny_interrupt = deny_interrupt;
    }

    public String getFwver() {
        return fwver;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getHwid() {
        return hwid;
    }

    public String getPcau() {
        return pcau;
    }

    public String getModel() {
        return model;
    }

    public String getVendor() {
        return vendor;
    }

    public String getGroup() {
        return group;
    }

    public String getPair() {
        return pair;
    }

    public String getFeature() {
        return feature;
    }

    public boolean isIs_need_to_upgrade_fw() {
        return is_need_to_upgrade_fw;
    }

    public String getWlan_mode() {
        return wlan_mode;
    }

    public String getSsid() {
        return ssid;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public String getWepkey_value() {
        return wepkey_value;
    }

    public String getPsk_value() {
        return psk_value;
    }

    public String modlename() {
        return modlename;
    }

    public String getDhcp() {
        return dhcp;
    }

    public String getPlay_password() {
        return play_password;
    }

    public String getDeny_interrupt() {
        return deny_interrupt;
    }

    public String getDef_ssid() {
        return def_ssid;
    }

    public void setDef_ssid(String def_ssid) {
        this.def_ssid = def_ssid;
    }

    /**
     * Lists every field as name='value' inside Device{...}. The boolean is not quoted, null fields
     * print as null, and def_ssid comes after wlan_mode rather than in declaration order.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Device{");
        sb.append("fwver='").append(fwver).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", ip='").append(ip).append('\'');
        sb.append(", hwid='").append(hwid).append('\'');
        sb.append(", pcau='").append(pcau).append('\'');
        sb.append(", model='").append(model).append('\'');
        sb.append(", vendor='").append(vendor).append('\'');
        sb.append(", group='").append(group).append('\'');
        sb.append(", pair='").append(pair).append('\'');
        sb.append(", feature='").append(feature).append('\'');
        sb.append(", modlename='").append(modlename).append('\'');
        sb.append(", is_need_to_upgrade_fw=").append(is_need_to_upgrade_fw);
        sb.append(", wlan_mode='").append(wlan_mode).append('\'');
        sb.append(", def_ssid='").append(def_ssid).append('\'');
        sb.append(", ssid='").append(ssid).append('\'');
        sb.append(", encrypt='").append(encrypt).append('\'');
        sb.append(", wepkey_value='").append(wepkey_value).append('\'');
        sb.append(", psk_value='").append(psk_value).append('\'');
        sb.append(", dhcp='").append(dhcp).append('\'');
        sb.append(", play_password='").append(play_password).append('\'');
        sb.append(", deny_interrupt='").append(deny_interrupt).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
