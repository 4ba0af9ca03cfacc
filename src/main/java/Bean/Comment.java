/*
 * Holds one comment's data together with a list of ItemComment entries; every field is a private
 * value with a plain getter and setter and no checks.
 */
package Bean;

import java.util.List;

public class Comment {
    private int id;
    private int goods_id;
    private int type;
    /**
     * user_id, content, name, EXP, file_position and TAG have the same names and types as the
     * matching fields of ItemComment.
     */
    private int user_id;
    private String content;
    private String name;
    private int EXP;
    private String file_position;
    private int TAG;
    /**
     * Left null until setItemList is called; getItemList returns the stored list itself, so
     * changes made through it show in this Comment.
     */
    private List<ItemComment> itemList;

    /**
     * Builds an empty instance: every int is 0, and the Strings and itemList are null.
     */
    public Comment() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public List<ItemComment> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemComment> itemList) {
        this.itemList = itemList;
    }
}
