/*
 * Holds one receiver's name, address, mobile, post code, province name and city name, each a
 * String with a plain getter and setter and null until set.
 */
package Bean;

/**
 * Json_Local keeps these in its addressList.
 */
public class Receiver {
    private String name;
    private String address;
    private String mobile;
    /**
     * postCode and mobile are Strings, so leading zeros survive and no format is checked here.
     */
    private String postCode;
    private String provincename;
    private String cityname;

    public Receiver() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }
}
