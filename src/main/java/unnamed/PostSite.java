/*
 * Persistable pairing of one Post with one Site, keeping the post's id in postId beside the post
 * link; newInstance sets both together, while the other setters change them independently.
 */
package unnamed;

import io.realm.Realm;
import io.realm.RealmObject;

public class PostSite extends RealmObject implements PostSiteMapInterface {

	private long postId;

	private Post post;

	private Site site;

	/**
	 * Reads post.getId() first, so a null post throws NullPointerException; the site is stored as
	 * given.
	 */
	public static PostSite newInstance(Post post, Site site) {
		return new PostSite().postId(post.getId()).post(post).site(site);
	}

	public long getPostId() {
		return realmGet$postId();
	}

	public void setPostId(long postId) {
		realmSet$postId(postId);
	}

	public Post getPost() {
		return realmGet$post();
	}

	public void setPost(Post post) {
		realmSet$post(post);
	}

	public Site getSite() {
		return realmGet$site();
	}

	public void setSite(Site site) {
		realmSet$site(site);
	}

	// Fluent setters

	public PostSite postId(long postId) {
		realmSet$postId(postId);
		return this;
	}

	public PostSite post(Post post) {
		realmSet$post(post);
		return this;
	}

	public PostSite site(Site site) {
		realmSet$site(site);
		return this;
	}

	@Override
	public Post realmGet$post() {
		return post;
	}

	@Override
	public void realmSet$post(Post post) {
		this.post = post;
	}

	@Override
	public long realmGet$postId() {
		return postId;
	}

	@Override
	public void realmSet$postId(long postId) {
		this.postId = postId;
	}

	@Override
	public Site realmGet$site() {
		return site;
	}

	@Override
	public void realmSet$site(Site site) {
		this.site = site;
	}
}
