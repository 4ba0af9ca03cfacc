/*
 * Carries one account's data as private fields, each with a plain getter and setter and no checks;
 * a new instance has every int at 0 and every String at null until set.
 */
package Bean;

public class AccountInfo {
    private int id;
    private String account;
    private String password;
    private String name;
    private int sex;
    private int coin;
    private int EXP;
    private String file_position;

    /**
     * The no-argument constructor sets nothing, so an instance built with it and never filled
     * keeps those defaults.
     */
    public AccountInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The password is stored exactly as given; setPassword does no hashing or encoding itself.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getEXP() {
        return EXP;
    }

    public void setEXP(int EXP) {
        this.EXP = EXP;
    }

    public String getFile_position() {
        return file_position;
    }

    public void setFile_position(String file_position) {
        this.file_position = file_position;
    }
}
