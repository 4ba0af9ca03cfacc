/*
 * Pairs an Integer version with an update address String; version is boxed, so it stays null until
 * set, and unboxing it then throws.
 */
package Bean;

public class UpdateInfo {
    private Integer version;
    private String updateaddress;

    public UpdateInfo() {
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getUpdateaddress() {
        return updateaddress;
    }

    public void setUpdateaddress(String updateaddress) {
        this.updateaddress = updateaddress;
    }
}
