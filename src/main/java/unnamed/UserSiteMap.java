/*
 * Persistable mapping from one User3 to a list of Site objects, keeping the user's id in userId
 * beside the user link. computeSiteIds turns the stored site list into an array of site ids.
 */
package unnamed;

import java.util.List;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

public class UserSiteMap extends RealmObject implements UserSiteMapInterface {

	private static final String TAG = "UserSiteMap";

	private long userId;

	private User3 user;

	private RealmList<Site> sites;

	/**
	 * Copies the given list through an array into a new RealmList, so later additions or removals
	 * on the caller's list do not reach this map; a null user or null sites list throws
	 * NullPointerException.
	 */
	public static UserSiteMap newInstance(User3 user, List<Site> sites) {
		return new UserSiteMap().userId(user.getId()).user(user).sites(new RealmList<>(sites.toArray(new Site[0])));
	}

	public long getUserId() {
		return realmGet$userId();
	}

	public void setUserId(long userId) {
		realmSet$userId(userId);
	}

	public User3 getUser() {
		return realmGet$user();
	}

	public void setUser(User3 user) {
		realmSet$user(user);
	}

	public RealmList<Site> getSites() {
		return realmGet$sites();
	}

	public void setSites(RealmList<Site> sites) {
		realmSet$sites(sites);
	}

	/**
	 * Boxed array with the same length as the site list; a null site leaves its slot null, so
	 * sites [s1, null] yield [s1.getId(), null].
	 */
	public Long[] computeSiteIds() {
		Long[] ids = new Long[realmGet$sites().size()];
		for (int i = 0, sitesSize = realmGet$sites().size(); i < sitesSize; i++) {
			Site site = realmGet$sites().get(i);
			if (site != null) {
				ids[i] = site.getId();
			}
		}
		return ids;
	}

	// Fluent setters

	public UserSiteMap userId(long userId) {
		realmSet$userId(userId);
		return this;
	}

	public UserSiteMap user(User3 user) {
		realmSet$user(user);
		return this;
	}

	public UserSiteMap sites(RealmList<Site> sites) {
		realmSet$sites(sites);
		return this;
	}

	@Override
	public long realmGet$userId() {
		return userId;
	}

	@Override
	public void realmSet$userId(long userId) {
		this.userId = userId;
	}

	@Override
	public RealmList<Site> realmGet$sites() {
		return sites;
	}

	@Override
	public void realmSet$sites(RealmList<Site> sites) {
		this.sites = sites;
	}

	@Override
	public User3 realmGet$user() {
		return user;
	}

	@Override
	public void realmSet$user(User3 user) {
		this.user = user;
	}
}
