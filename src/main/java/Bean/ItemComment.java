/*
 * Holds one entry of a Comment's itemList as plain fields with getters and setters and no checks;
 * it repeats the user fields of Comment and adds comment_id, At_id and At_name.
 */
package Bean;

public class ItemComment {
    private int comment_id;
    /**
     * At_id and At_name are linked only by name: each setter stores its value on its own, so
     * nothing keeps the two matching.
     */
    private int At_id;
    private int user_id;
    private String content;
    private String name;
    private int EXP;
    private String file_position;
    private int TAG;
    private String At_name;

    /**
     * An instance built here has every int at 0 and every String at null until its setters run.
     */
    public ItemComment() {
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public int getAt_id() {
        return At_id;
    }

    public void setAt_id(int At_id) {
        this.At_id = At_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getTAG() {
        return TAG;
    }

    public void setTAG(int TAG) {
        this.TAG = TAG;
    }

    public String getAt_name() {
        return At_name;
    }

    public void setAt_name(String At_name) {
        this.At_name = At_name;
    }
}
