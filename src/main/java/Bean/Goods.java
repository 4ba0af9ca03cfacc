/*
 * Describes one goods item as plain fields with getters and setters; it is Serializable so a whole
 * instance can travel in an Intent extra, as BuyinfoActivity reads it under the key "Bean".
 */
package Bean;

import java.io.Serializable;

public class Goods implements Serializable {
    private int type;
    private int goods_id;
    /**
     * src is the image address BuyinfoActivity hands to ImageLoaderX; if it is null the loader
     * returns without doing anything.
     */
    private String src;
    private String url;
    private String content;
    /**
     * price is a whole int; BuyinfoActivity shows it after a yen sign with no decimal part.
     */
    private int price;
    private String name;
    private int rest;

    public Goods() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRest() {
        return rest;
    }

    public void setRest(int rest) {
        this.rest = rest;
    }
}
