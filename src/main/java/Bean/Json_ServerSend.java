/*
 * Bundles a list of Goods lists, a list of Comment objects, an AccountInfo and an UpdateInfo;
 * every part is null until its setter runs and is kept by reference.
 */
package Bean;

import java.util.List;

public class Json_ServerSend {
    private List<List<Goods>> viewList;
    private List<Comment> commentList;
    private AccountInfo accountinfo;
    /**
     * Both this field and the Integer version inside it can be null, so reading the version as an
     * int needs two null checks.
     */
    private UpdateInfo updateinfo;

    public Json_ServerSend() {
    }

    public List<List<Goods>> getViewList() {
        return viewList;
    }

    public void setViewList(List<List<Goods>> viewList) {
        this.viewList = viewList;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public AccountInfo getAccountinfo() {
        return accountinfo;
    }

    public void setAccountinfo(AccountInfo accountinfo) {
        this.accountinfo = accountinfo;
    }

    public UpdateInfo getUpdateinfo() {
        return updateinfo;
    }

    public void setUpdateinfo(UpdateInfo updateinfo) {
        this.updateinfo = updateinfo;
    }
}
