/*
 * Wraps the shop's HTTP endpoints as static methods that each turn a request bean into a JSON
 * string with the shared Gson instance and pass it to the GsonManager singleton with a relative
 * path and a result class. Each call is asynchronous: the anonymous DataCallback receives the
 * parsed result and an ApiError status and hands both unchanged to the caller's ResponseCallback.
 * The order calls either parse into a raw JSONObject with a 30000 ms timeout, or, for the class
 * and book status updates, use the request overload that takes no type constant or timeout. The
 * nested DataSource classes adapt the list and search fetches to page-based loading, building a
 * fresh request bean on every load.
 */
package com.fentelin.qxkj.server;

import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.server.bean.shop.RecvAdvertisementData;
import com.fentelin.qxkj.server.bean.shop.RecvClassifyDetailGoodsData;
import com.fentelin.qxkj.server.bean.shop.RecvClassifyGoodsData;
import com.fentelin.qxkj.server.bean.shop.RecvDiscountGoodsData;
import com.fentelin.qxkj.server.bean.shop.RecvGoodsIdData;
import com.fentelin.qxkj.server.bean.shop.RecvHotGoodsData;
import com.fentelin.qxkj.server.bean.shop.RecvListAdressData;
import com.fentelin.qxkj.server.bean.shop.RecvLogisticsQueryData;
import com.fentelin.qxkj.server.bean.shop.RecvRecommendGoodsData;
import com.fentelin.qxkj.server.bean.shop.RecvSearchGoodsData;
import com.fentelin.qxkj.server.bean.shop.RecvSearchHotGoodsData;
import com.fentelin.qxkj.server.bean.shop.RecvShopCartData;
import com.fentelin.qxkj.server.bean.shop.RecvShopHomeGoodsData;
import com.fentelin.qxkj.server.bean.shop.SendAddAdressData;
import com.fentelin.qxkj.server.bean.shop.SendAddShopCartData;
import com.fentelin.qxkj.server.bean.shop.SendAdvertisementData;
import com.fentelin.qxkj.server.bean.shop.SendBookUpdateOrderData;
import com.fentelin.qxkj.server.bean.shop.SendClassUpdateOrderData;
import com.fentelin.qxkj.server.bean.shop.SendClassifyDetailGoodsData;
import com.fentelin.qxkj.server.bean.shop.SendClassifyGoodsData;
import com.fentelin.qxkj.server.bean.shop.SendDeleteAdressData;
import com.fentelin.qxkj.server.bean.shop.SendDeleteShopCartData;
import com.fentelin.qxkj.server.bean.shop.SendDiscountGoodsData;
import com.fentelin.qxkj.server.bean.shop.SendEditAdressData;
import com.fentelin.qxkj.server.bean.shop.SendGoodsIdData;
import com.fentelin.qxkj.server.bean.shop.SendListAdressData;
import com.fentelin.qxkj.server.bean.shop.SendLogisticsData;
import com.fentelin.qxkj.server.bean.shop.SendPayBookOrderData;
import com.fentelin.qxkj.server.bean.shop.SendPayByOrderData;
import com.fentelin.qxkj.server.bean.shop.SendPayClassOrderData;
import com.fentelin.qxkj.server.bean.shop.SendPayGetOrderData;
import com.fentelin.qxkj.server.bean.shop.SendSearchGoodsData;
import com.fentelin.qxkj.server.bean.shop.SendSearchHotGoodsData;
import com.fentelin.qxkj.server.bean.shop.SendShopCartData;
import com.fentelin.qxkj.server.bean.shop.SendShopHomeGoodsData;
import com.fentelin.qxkj.server.bean.shop.SendUpdateOrderData;

import org.json.JSONObject;

/**
 * @brief 商城API
 */
public class ShopApi {

    /**
     * @brief 获取广告
     */
    public static void fetchAdvertisement(SendAdvertisementData data,
                                          final ResponseCallback<RecvAdvertisementData> callback) {
        // Pattern shared by every requestShop call here: the data bean is serialized to JSON on
        // each call and sent as the body, and the reply is parsed into the given class. Gson turns
        // a null bean into the text "null", so a null argument still sends a request instead of
        // failing here.
        GsonManager.getInstance().requestShop("user.php?mod=ad&cmdcode=15", RecvAdvertisementData.class,
                new DataCallback<RecvAdvertisementData>() {
                    @Override
                    public void onResponse(RecvAdvertisementData result, ApiError status) {
                        // Result and status go through untouched, so the caller must check status
                        // itself. A null callback is only dereferenced here, so it throws when the
                        // response comes back, not when the fetch is started.
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 获取商城首页商品
     */
    public static void fetchShopHomeGoods(SendShopHomeGoodsData data,
                                          final ResponseCallback<RecvShopHomeGoodsData> callback) {
        // This path and query are the same ones used by fetchDiscountGoods, fetchRecommendGoods
        // and fetchHotGoods. The serialized body is what tells the requests apart, and the result
        // class decides how the reply is parsed.
        GsonManager.getInstance().requestShop("mobile/goods_list.php?cmdcode=42", RecvShopHomeGoodsData.class,
                new DataCallback<RecvShopHomeGoodsData>() {
                    @Override
                    public void onResponse(RecvShopHomeGoodsData result, ApiError status) {
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 获取商城折扣商品
     */
    public static void fetchDiscountGoods(SendDiscountGoodsData data,
                                          final ResponseCallback<RecvDiscountGoodsData> callback) {
        // Same endpoint as the home goods fetch, but the result is parsed as
        // RecvDiscountGoodsData. DiscountSource calls this with the number 2 as the first field of
        // the bean.
        GsonManager.getInstance().requestShop("mobile/goods_list.php?cmdcode=42", RecvDiscountGoodsData.class,
                new DataCallback<RecvDiscountGoodsData>() {
                    @Override
                    public void onResponse(RecvDiscountGoodsData result, ApiError status) {
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 获取商城推荐商品
     */
    public static void fetchRecommendGoods(SendDiscountGoodsData data,
                                           final ResponseCallback<RecvRecommendGoodsData> callback) {
        // Takes the same SendDiscountGoodsData bean as the discount and hot fetches.
        // RecommendSource supplies 1 as its first constructor argument, which is the only thing
        // that separates its body from the other two sources on this shared endpoint.
        GsonManager.getInstance().requestShop("mobile/goods_list.php?cmdcode=42", RecvRecommendGoodsData.class,
                new DataCallback<RecvRecommendGoodsData>() {
                    @Override
                    public void onResponse(RecvRecommendGoodsData result, ApiError status) {
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 获取商城热销商品
     */
    public static void fetchHotGoods(SendDiscountGoodsData data,
                                     final ResponseCallback<RecvHotGoodsData> callback) {
        // Parsed into RecvHotGoodsData. HotGoodsSource feeds it a bean built with 3 and the page
        // number.
        GsonManager.getInstance().requestShop("mobile/goods_list.php?cmdcode=42", RecvHotGoodsData.class,
                new DataCallback<RecvHotGoodsData>() {
                    @Override
                    public void onResponse(RecvHotGoodsData result, ApiError status) {
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 获取分类的商品
     */
    public static void fetchClassifyGoods(SendClassifyGoodsData data,
                                          final ResponseCallback<RecvClassifyGoodsData> callback) {
        // Category listing uses its own path. No DataSource in this class wraps it, so callers
        // invoke it directly.
        GsonManager.getInstance().requestShop("mobile/cat_all.php?cmdcode=41", RecvClassifyGoodsData.class,
                new DataCallback<RecvClassifyGoodsData>() {
                    @Override
                    public void onResponse(RecvClassifyGoodsData result, ApiError status) {
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 获取订单信息
     */
    public static void submitGetOrder(SendPayGetOrderData data,
                                      final ResponseCallback<JSONObject> callback) {
        // 设置订单接口超时为30s
        GsonManager.getInstance().request(GsonManager.TYPE_SHOP, "mobile/order_lsg.php?cmdcode=56",
                JSONObject.class, new DataCallback<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result, ApiError status) {
                        // The reply stays a raw JSONObject rather than a bean, so the caller reads
                        // its fields by name. This call names TYPE_SHOP and passes 30000 ms as the
                        // timeout.
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data), 30000);
    }

    /**
     * @brief 保存订单信息
     */
    public static void submitPayByOrder(SendPayByOrderData data,
                                        final ResponseCallback<JSONObject> callback) {
        // 设置订单接口超时为30s
        GsonManager.getInstance().request(GsonManager.TYPE_SHOP, "mobile/updatecharge.php?cmdcode=57",
                JSONObject.class, new DataCallback<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result, ApiError status) {
                        // Same shape as submitGetOrder: TYPE_SHOP, a JSONObject reply and a 30000
                        // ms timeout. Only the path and the serialized SendPayByOrderData body
                        // differ.
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data), 30000);
    }

    /**
     * @brief 提交课程订单
     */
    public static void submitPayClassOrder(SendPayClassOrderData data,
                                           final ResponseCallback<JSONObject> callback) {
        // 设置订单接口超时为30s
        GsonManager.getInstance().request("classroom.php?mod=join&cmdcode=90",
                JSONObject.class, new DataCallback<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result, ApiError status) {
                        // Unlike the two shop order calls above, this overload is given no TYPE_
                        // constant, only the path. The same 30000 ms timeout is still passed, and
                        // the result is again a raw JSONObject.
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data), 30000);
    }

    /**
     * @brief 提交图书订单
     */
    public static void submitPayBookOrder(SendPayBookOrderData data,
                                          final ResponseCallback<JSONObject> callback) {
        // 设置订单接口超时为30s
        GsonManager.getInstance().request("book.php?mod=buybook&cmdcode=130",
                JSONObject.class, new DataCallback<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result, ApiError status) {
                        // Uses the same untyped overload as the class order, with a 30000 ms
                        // timeout and a JSONObject result. The body is the serialized
                        // SendPayBookOrderData.
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data), 30000);
    }

    /**
     * @brief 搜索商品
     */
    public static void searchGoods(SendSearchGoodsData data,
                                   final ResponseCallback<RecvSearchGoodsData> callback) {
        GsonManager.getInstance().requestShop("mobile/search.php?cmdcode=43", RecvSearchGoodsData.class,
                new DataCallback<RecvSearchGoodsData>() {
                    @Override
                    public void onResponse(RecvSearchGoodsData result, ApiError status) {
                        // The search reply is parsed into RecvSearchGoodsData. SearchSource
                        // reaches the server only through this method.
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 热点搜索商品
     */
    public static void searchHotGoods(SendSearchHotGoodsData data,
                                      final ResponseCallback<RecvSearchHotGoodsData> callback) {
        GsonManager.getInstance().requestShop("mobile/hotsearch.php?cmdcode=121", RecvSearchHotGoodsData.class,
                new DataCallback<RecvSearchHotGoodsData>() {
                    @Override
                    public void onResponse(RecvSearchHotGoodsData result, ApiError status) {
                        // Hot search terms come from their own path. Nothing in this class calls
                        // it internally.
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 获取分类细节的商品
     */
    public static void fetchClassifyDetailGoods(SendClassifyDetailGoodsData data,
                                                final ResponseCallback<RecvClassifyDetailGoodsData> callback) {
        GsonManager.getInstance().requestShop("mobile/category.php?cmdcode=44", RecvClassifyDetailGoodsData.class,
                new DataCallback<RecvClassifyDetailGoodsData>() {
                    @Override
                    public void onResponse(RecvClassifyDetailGoodsData result, ApiError status) {
                        // Used by ClassifyDetailSource, whose bean carries the category, the
                        // stored page values and the page passed to load.
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 编辑收货地址
     */
    public static void editAddress(SendEditAdressData data, final ResponseCallback<Object> callback) {
        // The result class is Object, so Gson yields an untyped value and callers can rely only on
        // status to judge success. The same applies to every address and cart mutation below.
        GsonManager.getInstance().requestShop("mobile/update_address.php?cmdcode=46", Object.class, new DataCallback<Object>() {
            @Override
            public void onResponse(Object result, ApiError status) {
                callback.onResponse(result, status);
            }
        }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 查询物流信息
     */
    public static void queryLogistics(SendLogisticsData data,
                                      final ResponseCallback<RecvLogisticsQueryData> callback) {
        // The only call that does not build its address from a relative path: TYPE_FULL_URL makes
        // data.url the whole address, and the body is an empty string. None of data's other fields
        // are sent, and a null data throws NullPointerException before any request starts.
        GsonManager.getInstance().request(GsonManager.TYPE_FULL_URL, data.url,
                RecvLogisticsQueryData.class,
                new DataCallback<RecvLogisticsQueryData>() {
                    @Override
                    public void onResponse(RecvLogisticsQueryData result, ApiError status) {
                        callback.onResponse(result, status);
                    }
                }, "");
    }

    /**
     * @brief 删除收货地址
     */
    public static void deleteAddress(SendDeleteAdressData data, final ResponseCallback<Object> callback) {
        GsonManager.getInstance().requestShop("mobile/dele_address.php?cmdcode=47", Object.class, new DataCallback<Object>() {
            @Override
            public void onResponse(Object result, ApiError status) {
                // Forwarded unchanged like the others; the Object result carries no typed fields.
                callback.onResponse(result, status);
            }
        }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 增加收货地址
     */
    public static void addAddress(SendAddAdressData data, final ResponseCallback<Object> callback) {
        GsonManager.getInstance().requestShop("mobile/add_address.php?cmdcode=45", Object.class, new DataCallback<Object>() {
            @Override
            public void onResponse(Object result, ApiError status) {
                // Adding an address posts the serialized SendAddAdressData to its own path, and
                // the reply is left untyped.
                callback.onResponse(result, status);
            }
        }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 商品详情
     */
    public static void fetchGoodsInfo(SendGoodsIdData data,
                                      final ResponseCallback<RecvGoodsIdData> callback) {
        // Unlike the other requestShop paths, this one carries no cmdcode query parameter.
        GsonManager.getInstance().requestShop("mobile/goods_info.php", RecvGoodsIdData.class,
                new DataCallback<RecvGoodsIdData>() {
                    @Override
                    public void onResponse(RecvGoodsIdData result, ApiError status) {
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 获取购物车商品
     */
    public static void fetchShopCart(SendShopCartData data,
                                     final ResponseCallback<RecvShopCartData> callback) {
        GsonManager.getInstance().requestShop("mobile/mycart.php?cmdcode=49", RecvShopCartData.class,
                new DataCallback<RecvShopCartData>() {
                    @Override
                    public void onResponse(RecvShopCartData result, ApiError status) {
                        // The cart contents arrive parsed as RecvShopCartData.
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 删除购物车某商品
     */
    public static void deleteShopCartItem(SendDeleteShopCartData data, final ResponseCallback<Object> callback) {
        GsonManager.getInstance().requestShop("mobile/dele_cart_goods.php?cmdcode=50", Object.class, new DataCallback<Object>() {
            @Override
            public void onResponse(Object result, ApiError status) {
                // Removal reports back only an untyped result and a status.
                callback.onResponse(result, status);
            }
        }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 添加某商品到购物车
     */
    public static void addToShopCart(SendAddShopCartData data, final ResponseCallback<Object> callback) {
        GsonManager.getInstance().requestShop("mobile/addtocart.php?cmdcode=54", Object.class, new DataCallback<Object>() {
            @Override
            public void onResponse(Object result, ApiError status) {
                // Adding to the cart returns an untyped result; a caller that wants the new cart
                // contents must call fetchShopCart afterwards.
                callback.onResponse(result, status);
            }
        }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 获取收货地址列表
     */
    public static void listAddresses(SendListAdressData data, final ResponseCallback<RecvListAdressData> callback) {
        GsonManager.getInstance().requestShop("mobile/user_address.php?cmdcode=48", RecvListAdressData.class,
                new DataCallback<RecvListAdressData>() {
                    @Override
                    public void onResponse(RecvListAdressData result, ApiError status) {
                        // The address list is parsed into RecvListAdressData, the typed
                        // counterpart of the add, edit and delete calls above.
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 修改课程订单状态
     */
    public static void updateClassOrder(SendClassUpdateOrderData data, final ResponseCallback<Object> callback) {
        GsonManager.getInstance().request("classroom.php?mod=updateorder&cmdcode=91", Object.class,
                new DataCallback<Object>() {
                    @Override
                    public void onResponse(Object result, ApiError status) {
                        // Uses the overload with no type constant and no timeout argument, so
                        // whatever defaults that overload applies hold here, unlike the 30000 ms
                        // order submissions.
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 修改图书订单状态
     */
    public static void updateBookOrder(SendBookUpdateOrderData data, final ResponseCallback<Object> callback) {
        GsonManager.getInstance().request("classroom.php?mod=updateorder&cmdcode=91", Object.class,
                new DataCallback<Object>() {
                    @Override
                    public void onResponse(Object result, ApiError status) {
                        // Sends the serialized SendBookUpdateOrderData through the same untyped
                        // overload, with no timeout argument.
                        callback.onResponse(result, status);
                    }
                }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * @brief 修改订单状态
     */
    public static void updateOrder(SendUpdateOrderData data, final ResponseCallback<Object> callback) {
        GsonManager.getInstance().requestShop("mobile/updateorder.php?cmdcode=55", Object.class, new DataCallback<Object>() {
            @Override
            public void onResponse(Object result, ApiError status) {
                // This order status update is routed through requestShop, while the class and book
                // status updates above use the untyped request overload.
                callback.onResponse(result, status);
            }
        }, GsonManager.getInstance().getGson().toJson(data));
    }

    /**
     * Pages recommended goods by handing each load to fetchRecommendGoods with a fresh bean.
     */
    public static class RecommendSource implements DataSource<RecvRecommendGoodsData> {
        @Override
        public void load(int page, int rows, final ResponseCallback<RecvRecommendGoodsData> callback) {
            // Only page reaches the request; rows is not forwarded. For example, load(3, 20, cb)
            // sends new SendDiscountGoodsData(1, 3), whatever page size the caller asked for.
            fetchRecommendGoods(new SendDiscountGoodsData(1, page), new ResponseCallback<RecvRecommendGoodsData>() {
                @Override
                public void onResponse(RecvRecommendGoodsData response, ApiError status) {
                    callback.onResponse(response, status);
                }
            });
        }

        @Override
        public RecvRecommendGoodsData getCache() {
            // No cached copy is kept, so every caller gets null and must wait for load to have any
            // data.
            return null;
        }
    }

    /**
     * Pages discount goods the same way as RecommendSource, through fetchDiscountGoods.
     */
    public static class DiscountSource implements DataSource<RecvDiscountGoodsData> {
        @Override
        public void load(int page, int rows, final ResponseCallback<RecvDiscountGoodsData> callback) {
            // Builds SendDiscountGoodsData(2, page) on each call, so load(1, 10, cb) sends (2, 1).
            // The rows value is not sent.
            fetchDiscountGoods(new SendDiscountGoodsData(2, page), new ResponseCallback<RecvDiscountGoodsData>() {
                @Override
                public void onResponse(RecvDiscountGoodsData response, ApiError status) {
                    callback.onResponse(response, status);
                }
            });
        }

        @Override
        public RecvDiscountGoodsData getCache() {
            // Always null, so nothing is shown from cache before the first response.
            return null;
        }
    }

    /**
     * Pages hot goods through fetchHotGoods, with the same bean type as the two sources above.
     */
    public static class HotGoodsSource implements DataSource<RecvHotGoodsData> {
        @Override
        public void load(int page, int rows, final ResponseCallback<RecvHotGoodsData> callback) {
            // The first argument 3 is fixed and page is the second, so load(5, 10, cb) sends (3,
            // 5).
            fetchHotGoods(new SendDiscountGoodsData(3, page), new ResponseCallback<RecvHotGoodsData>() {
                @Override
                public void onResponse(RecvHotGoodsData response, ApiError status) {
                    callback.onResponse(response, status);
                }
            });
        }

        @Override
        public RecvHotGoodsData getCache() {
            return null;
        }
    }

    /**
     * Keeps a search keyword and repeats the search on every load.
     */
    public static class SearchSource implements DataSource<RecvSearchGoodsData> {
        /**
         * Public and read again on each load, so changing it makes the next load search the new
         * term.
         */
        public String keyword;

        public SearchSource(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void load(int page, int rows, final ResponseCallback<RecvSearchGoodsData> callback) {
            // The bean is built from the keyword alone. page and rows are not passed on, so
            // load(1, …) and load(2, …) send identical bodies.
            searchGoods(new SendSearchGoodsData(keyword), new ResponseCallback<RecvSearchGoodsData>() {
                @Override
                public void onResponse(RecvSearchGoodsData response, ApiError status) {
                    callback.onResponse(response, status);
                }
            });
        }

        @Override
        public RecvSearchGoodsData getCache() {
            // Returns null, so results exist only after a load completes.
            return null;
        }
    }

    /**
     * Loads goods for one category, mixing the page values fixed at construction with the page
     * number supplied to load.
     */
    public static class ClassifyDetailSource implements DataSource<RecvClassifyDetailGoodsData> {
        /**
         * Public fields are read on every load, so changes to them apply from the next call
         * onward.
         */
        public int categoryId;
        public int page;
        public int pageSize;

        /**
         * Stores the three values as given, with no checks on their range.
         */
        public ClassifyDetailSource(int categoryId, int page, int pageSize) {
            this.categoryId = categoryId;
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        public void load(int p, int r, final ResponseCallback<RecvClassifyDetailGoodsData> callback) {
            // The bean gets categoryId, the stored page and pageSize, then the load argument p,
            // while r is not sent. For example, new ClassifyDetailSource(7, 1, 20).load(3, 50, cb)
            // sends (7, 1, 20, 3).
            fetchClassifyDetailGoods(new SendClassifyDetailGoodsData(categoryId, page, pageSize, p),
                    new ResponseCallback<RecvClassifyDetailGoodsData>() {
                        @Override
                        public void onResponse(RecvClassifyDetailGoodsData response, ApiError status) {
                            callback.onResponse(response, status);
                        }
                    });
        }

        @Override
        public RecvClassifyDetailGoodsData getCache() {
            // Like every source here, no cache is offered, so this returns null.
            return null;
        }
    }
}
