// Stand-in for the app's server, which cannot be had: for running and testing the app on this
// machine. This part keeps the server's data (goods catalogue from goods.json; accounts, comments
// and photos in memory) and answers the requests of port 59223 as the app's server does.
package Server;

import Bean.AccountInfo;
import Bean.Comment;
import Bean.Goods;
import Bean.ItemComment;
import Bean.Json_ClientSend;
import Bean.Json_ServerSend;
import Bean.Request;
import Bean.UpdateInfo;

import Util.AES;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StandInData {
    private static List<Goods> banners = new ArrayList<Goods>();
    private static List<Goods> goods = new ArrayList<Goods>();
    private static final List<AccountInfo> users = new ArrayList<AccountInfo>();
    // Comments as stored: their itemList holds all replies, oldest first.
    private static final List<Comment> comments = new ArrayList<Comment>();
    private static final Map<Integer, byte[]> photos = new HashMap<Integer, byte[]>();

    static synchronized void load(File file) throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        banners = JSON.parseArray(data.getString("banners"), Goods.class);
        goods = JSON.parseArray(data.getString("goods"), Goods.class);
    }

    // The reply line (or frame body) for one request; null sends nothing back.
    static synchronized String answer(String line) throws Exception {
        Json_ClientSend send = JSON.parseObject(AES.Decrypt(line), Json_ClientSend.class);
        if (send == null)
            return null;
        AccountInfo info = send.getAccountinfo();
        switch (send.getStatus()) {
            case 0: {
                UpdateInfo update = new UpdateInfo();
                update.setVersion(Integer.parseInt(System.getProperty("standin.version", "1")));
                update.setUpdateaddress(StandInServer.BASE_URL + "/update.apk");
                Json_ServerSend reply = new Json_ServerSend();
                reply.setUpdateinfo(update);
                return AES.Encrypt(JSON.toJSONString(reply));
            }
            case 1:
                return AES.Encrypt(JSON.toJSONString(view(send.getRequest())));
            case 3: {
                if (account(info.getAccount()) != null)
                    return AES.Encrypt("0");
                AccountInfo user = new AccountInfo();
                user.setId(users.size() + 1);
                user.setAccount(info.getAccount());
                user.setPassword(info.getPassword());
                user.setName(info.getName());
                user.setSex(1);
                users.add(user);
                return AES.Encrypt("" + user.getId());
            }
            case 4: {
                AccountInfo user = account(info.getAccount());
                if (user == null)
                    return AES.Encrypt("-1");
                if (user.getPassword() == null || !user.getPassword().equals(info.getPassword()))
                    return AES.Encrypt("0");
                return AES.Encrypt("" + user.getId());
            }
            case 5: {
                AccountInfo user = user(info.getId());
                if (user == null)
                    return AES.Encrypt("-1");
                AccountInfo profile = new AccountInfo();
                profile.setId(user.getId());
                profile.setName(user.getName());
                profile.setSex(user.getSex());
                profile.setCoin(user.getCoin());
                profile.setEXP(user.getEXP());
                profile.setFile_position(user.getFile_position());
                Json_ServerSend reply = new Json_ServerSend();
                reply.setAccountinfo(profile);
                return AES.Encrypt(JSON.toJSONString(reply));
            }
            case 6: {
                Comment c = send.getComment();
                if (user(c.getUser_id()) == null)
                    return AES.Encrypt("-1");
                Comment stored = new Comment();
                stored.setId(comments.size() + 1);
                stored.setGoods_id(c.getGoods_id());
                stored.setType(c.getType());
                stored.setUser_id(c.getUser_id());
                stored.setContent(c.getContent());
                stored.setItemList(new ArrayList<ItemComment>());
                comments.add(stored);
                return AES.Encrypt("1");
            }
            case 7: {
                ItemComment r = send.getItemcomment();
                Comment parent = comment(r.getComment_id());
                if (parent == null || user(r.getUser_id()) == null || (r.getAt_id() != 0 && user(r.getAt_id()) == null))
                    return AES.Encrypt("-1");
                ItemComment stored = new ItemComment();
                stored.setComment_id(r.getComment_id());
                stored.setAt_id(r.getAt_id());
                stored.setUser_id(r.getUser_id());
                stored.setContent(r.getContent());
                parent.getItemList().add(stored);
                return AES.Encrypt("1");
            }
            case 8: {
                AccountInfo user = user(info.getId());
                if (user == null)
                    return "-1";
                user.setName(info.getName());
                return "1";
            }
            case 9: {
                AccountInfo user = user(info.getId());
                if (user == null)
                    return "-1";
                user.setSex(info.getSex());
                return "1";
            }
            default:
                return null;
        }
    }

    private static Json_ServerSend view(Request request) {
        Json_ServerSend reply = new Json_ServerSend();
        List<List<Goods>> viewList = new ArrayList<List<Goods>>();
        switch (request.getView()) {
            case 1: {
                // group 1 "即将揭晓": the 3 goods of type 1 with the fewest left;
                // group 2 hot: the first 4 other goods of the catalogue.
                List<Goods> soon = new ArrayList<Goods>();
                List<Goods> hot = new ArrayList<Goods>();
                for (Goods b : goods) {
                    if (b.getType() == 1)
                        soon.add(b);
                    else if (hot.size() < 4)
                        hot.add(b);
                }
                Collections.sort(soon, new Comparator<Goods>() {
                    public int compare(Goods a, Goods b) {
                        return a.getRest() - b.getRest();
                    }
                });
                viewList.add(banners);
                viewList.add(page(soon, 0, 3));
                viewList.add(hot);
                break;
            }
            case 2:
                viewList.add(page(goods, request.getStart(), request.getSize()));
                break;
            case 3: {
                List<Goods> type1 = new ArrayList<Goods>();
                for (Goods b : goods)
                    if (b.getType() == 1)
                        type1.add(b);
                viewList.add(type1);
                break;
            }
            case 4:
                reply.setCommentList(comments(request));
                return reply;
        }
        reply.setViewList(viewList);
        return reply;
    }

    private static List<Comment> comments(Request request) {
        List<Comment> result = new ArrayList<Comment>();
        if (request.getComment_type() == 1) {
            List<Comment> matching = new ArrayList<Comment>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                Comment c = comments.get(i);
                if (c.getType() == request.getType() && c.getGoods_id() == request.getGoods_id())
                    matching.add(c);
            }
            for (Comment c : page(matching, request.getStart(), request.getSize()))
                result.add(shown(c, 0, 3));
        } else if (request.getComment_type() == 2) {
            Comment c = comment(request.getComment_id());
            if (c == null) {
                Comment empty = new Comment();
                empty.setItemList(new ArrayList<ItemComment>());
                result.add(empty);
            } else {
                result.add(shown(c, request.getStart(), request.getSize()));
            }
        }
        return result;
    }

    // A stored comment as the app sees it: author data filled in, replies from start, at most size.
    private static Comment shown(Comment c, int start, int size) {
        AccountInfo author = user(c.getUser_id());
        Comment out = new Comment();
        out.setId(c.getId());
        out.setGoods_id(c.getGoods_id());
        out.setType(c.getType());
        out.setUser_id(c.getUser_id());
        out.setContent(c.getContent());
        out.setName(author.getName());
        out.setEXP(author.getEXP());
        out.setFile_position(author.getFile_position());
        out.setTAG(tag(author));
        List<ItemComment> items = new ArrayList<ItemComment>();
        for (ItemComment r : page(c.getItemList(), start, size)) {
            AccountInfo replier = user(r.getUser_id());
            ItemComment item = new ItemComment();
            item.setComment_id(r.getComment_id());
            item.setAt_id(r.getAt_id());
            item.setUser_id(r.getUser_id());
            item.setContent(r.getContent());
            item.setName(replier.getName());
            item.setEXP(replier.getEXP());
            item.setFile_position(replier.getFile_position());
            item.setTAG(tag(replier));
            if (r.getAt_id() != 0)
                item.setAt_name(user(r.getAt_id()).getName());
            items.add(item);
        }
        out.setItemList(items);
        return out;
    }

    // TAG by rule from the user's id: odd ids 1 ("欧皇"), even ids 2 ("非洲人").
    private static int tag(AccountInfo user) {
        return user.getId() % 2 == 1 ? 1 : 2;
    }

    private static <T> List<T> page(List<T> list, int start, int size) {
        int from = Math.max(0, Math.min(start, list.size()));
        int to = (int) Math.max(from, Math.min(list.size(), (long) from + size));
        return new ArrayList<T>(list.subList(from, to));
    }

    private static AccountInfo account(String account) {
        for (AccountInfo u : users)
            if (u.getAccount() != null && u.getAccount().equals(account))
                return u;
        return null;
    }

    private static AccountInfo user(int id) {
        return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
    }

    private static Comment comment(int id) {
        return id >= 1 && id <= comments.size() ? comments.get(id - 1) : null;
    }

    static synchronized void savePhoto(int id, byte[] photo, String url) {
        AccountInfo user = user(id);
        if (user == null)
            return;
        photos.put(id, photo);
        user.setFile_position(url);
    }

    static synchronized byte[] photo(int id) {
        return photos.get(id);
    }
}
