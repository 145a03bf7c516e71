/*
 * Declares the REST calls that Retrofit turns into RxJava Observables of Gson-parsed models.
 * RetrofitUtil sets the base URL ending in wp-json/wp/v2/, so each relative path here resolves
 * under it. The post lists all request posts?_embed and page with the page query, differing only
 * in the filter they add. The two comment posts send form-encoded fields.
 */
package selrinor.co.rest;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import selrinor.co.wpmodels.WpCategory;
import selrinor.co.wpmodels.WpComment;
import selrinor.co.wpmodels.WpFullPost;
import selrinor.co.wpmodels.WpPost;

/**
 * The site's WordPress REST API (wp-json/wp/v2/). Lists of posts come with _embed, since the
 * adapters read their images, categories and authors from it.
 */
public interface ApiInterface {

    /**
     * per_page caps how many categories one answer holds; a null Integer leaves the query out.
     */
    @GET("categories")
    Observable<List<WpCategory>> getCategoriesObservable(@Query("per_page") Integer perPage);

    /**
     * Sends the same request as getRecentPostsObservable: only the page is added.
     */
    @GET("posts?_embed")
    Observable<List<WpPost>> getFeaturedPostsObservable(@Query("page") Integer page);

    @GET("posts?_embed")
    Observable<List<WpPost>> getRecentPostsObservable(@Query("page") Integer page);

    @GET("posts?_embed")
    Observable<List<WpPost>> getPostsByCategoryObservable(@Query("page") Integer page, @Query("categories") Integer categoryId);

    @GET("posts?_embed")
    Observable<List<WpPost>> getSearchedPostsObservable(@Query("page") Integer page, @Query("search") String query);

    /**
     * Fetched without _embed, since WpFullPost reads only the post's own fields and its _links.
     */
    @GET("posts/{id}")
    Observable<WpFullPost> getPostDetailsObservable(@Path("id") Integer postId);

    /**
     * url is a post's replies link, which already names the post.
     */
    @GET
    Observable<List<WpComment>> getCommentsAndRepliesObservable(@Url String url, @Query("per_page") Integer perPage);

    @FormUrlEncoded
    @POST("comments")
    Observable<WpComment> postACommentObservable(@Field("author_name") String name, @Field("author_email") String email,
                                                 @Field("content") String content, @Field("post") Integer postId);

    /**
     * Same fields as postACommentObservable, plus parent, the id of the comment being answered.
     */
    @FormUrlEncoded
    @POST("comments")
    Observable<WpComment> postACommentReplyObservable(@Field("author_name") String name, @Field("author_email") String email,
                                                      @Field("content") String content, @Field("post") Integer postId,
                                                      @Field("parent") Integer parentId);
}
