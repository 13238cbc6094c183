/*
 * Shows a forum module's account screen as two cards: one holds account actions, the other holds
 * forum-wide links. onActivityCreated reads the module id, looks up the module, hides both card
 * views and starts LoadCardsTask. That task loads the module's config in the background and, if
 * there is no user, signs in with stored credentials and loads the user. Back on the UI thread it
 * rebuilds both cards from the module's current state, shows them and fades out the progress bar.
 * The refresh menu item and request code 111 rerun the same task, and a submitted search opens
 * ForumSearchActivity. The inner cards, items and tasks all read the fragment's shared appContext,
 * moduleId and account fields.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zz.shoot.scorelm.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment registers itself as the search view's query and close listener in
 * onCreateOptionsMenu, so those callbacks below come from the action bar search field.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Holds the most recent LoadCardsTask. The refresh handler checks its state so that a tap
	 * during a running load does not start a second one.
	 */
	private LoadCardsTask loadTask;
	protected long moduleId;
	private CardViewNative accountCardView;
	private CardViewNative forumCardView;
	/**
	 * The module for moduleId. Its config and user fields are read by the cards when building rows
	 * and headers, and are filled through forumManager in the background task.
	 */
	private ForumModule account;
    /**
     * Assigned in onCreateOptionsMenu. onQueryTextSubmit collapses it after launching the search
     * screen.
     */
    protected MenuItem searchItem = null;
	protected ApplicationContext appContext;
	private SearchView searchView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu would not be invoked, and the
		// refresh and search items would never appear.
		setHasOptionsMenu(true);
		// Kept as the application context. Menu callbacks, tasks and cards use it for the theme,
		// the managers and to build the intents that the activity starts.
		this.appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A PrimaryBgColor of exactly "DARK" selects the dark layout and any other value selects
		// the light one. The same test recurs in the row layouts and header title colours.
		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments bundle must be set. A missing "ARG_MODULE_ID" key makes getLong return 0.
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		this.account = this.appContext.forumManager.getModule(moduleId);

		accountCardView = (CardViewNative)getActivity().findViewById(R.id.card_account);
		// Both card views stay hidden until LoadCardsTask.onPostExecute has built and attached
		// their cards, so nothing half-filled shows while loading.
		accountCardView.setVisibility(View.GONE);

		forumCardView = (CardViewNative)getActivity().findViewById(R.id.card_forum);
		forumCardView.setVisibility(View.GONE);
		
        loadTask = new LoadCardsTask();
        loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Only the refresh and search items are looked up afterwards; everything else in the menu
		// stays as inflated.
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			MenuItem refreshMI = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);

			// Search is offered only when the module allows guest search or the user is signed in,
			// and only when the host is MainActivity. In every other case the item is hidden and
			// the icon tinting below is skipped.
			if ((this.account.isGuestSearchEnabled() || this.account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
				
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// The searchable configuration comes from the host activity's component. If no
					// SearchManager is returned, the view still receives its hint and listeners.
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) 
					{
						SearchableInfo si = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(si);
					}
					// Any exception while configuring the search view is logged here, so the icon
					// tinting below still runs.
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
					
				} catch (Exception ex)
				{
					ErrorLogger.log(ex);
				}
				
				// Icon colour follows the contrast colour of the action bar background: white
				// icons when that contrast is white, black otherwise. A colour string
				// Color.parseColor rejects throws, and the outer catch logs it, leaving the
				// default icons.
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshMI.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);	
				} else {
					refreshMI.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);					
				}
			} else {
                searchItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh:
		{
            // A new load starts only if none exists yet or the previous one has FINISHED. Taps
            // while a load is running are ignored.
            if (loadTask == null || loadTask.state == BackgroundTask.TaskState.FINISHED) {
        		loadTask = new LoadCardsTask();
        		loadTask.execute();
			}
			
		}
		break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 111 rebuilds both cards from fresh module state. Any other request code is
		// left to the superclass.
		if (requestCode == 111) {
			loadTask = new LoadCardsTask();
    		loadTask.execute();
		}
	}
	
	@Override
	public boolean onClose() 
	{ 
	    // Returning false lets SearchView perform its default close behaviour of clearing and
	    // iconifying the field.
	    return false; 
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		// Collapsing the action view leaves the search field closed when the user returns.
		// Returning true tells SearchView the query was handled, so it does not also run its own
		// searchable intent.
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to SearchView's default handling. Only a submitted
		// query opens the search screen.
		return false;
	}
	
	/**
	 * Background loader for account data. Its onPostExecute ignores the Boolean result, so the
	 * cards are rebuilt even after a failed load and show whatever config and user the module
	 * holds at that point.
	 */
	private final class LoadCardsTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			
			// The fragment may be detached before the load finishes. Building cards calls
			// getString and the fragment's views, which need an attached fragment.
			if (!isAdded())
          	  return;
			
			AccountCard accountCard = new AccountCard(appContext);
			accountCard.w();

			//Set card in the CardView
			if (accountCardView.getCard() == null) {
				accountCardView.setCard(accountCard);	
			} else {
				accountCardView.a(accountCard);
			}
			
			accountCardView.setVisibility(View.VISIBLE);
			
			ForumMenuCard forumCard = new ForumMenuCard(appContext);
			forumCard.w();

			//Set card in the CardView
			if (forumCardView.getCard() == null) {
				forumCardView.setCard(forumCard);	
			} else {
				forumCardView.a(forumCard);
			}
			
			forumCardView.setVisibility(View.VISIBLE);

			try {
				// getView is null once the view is destroyed; in that case the progress fade is
				// skipped.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					// A view animation does not change the view's visibility, so without this
					// listener the bar would reappear when the fade ends.
					animation.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(animation);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onPreExecute() {
			return;
		}

		@Override
		protected Object doInBackground() {
			return loadAccountData();
        }
		
        private Boolean loadAccountData(){
			try {
				// Config is fetched only while the module has none, so refreshes after a
				// successful load do not request it again.
				if (account.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}

				if (account.user == null) {			
					// Stored credentials are used only when forumManager reports no session. The
					// user is then loaded in either case.
					if (! appContext.forumManager.isLoggedIn()) {
						String username = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumManager.login(username, password);
					}
					
					appContext.forumManager.loadUser(moduleId);
				}
				// Any exception from config, login or user loading is logged and false is
				// returned, leaving whatever state was set before the failure.
				return true;
			} catch (Exception ex) {
	        	ErrorLogger.log(ex);
	        	return false;
			}
        }

		@Override
		protected void onCancelled() {
			// On cancellation the progress bar is made visible again. If the view is already gone,
			// the resulting exception is caught and logged.
			try {
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}
	
	/**
	 * Background sign-out for the module, started from the sign-out dialog. It ends the server
	 * session and drops the manager's session fields.
	 */
	private final class LogoutTask extends BackgroundTask {
		private boolean loggedOut;

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (!isAdded()) return;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onPreExecute() {
			return;
		}

		@Override
		protected Object doInBackground() {
        	// The logout call runs before sessionCookies and sessionData are cleared, so it still
        	// sees them. Both are cleared even when logout returns false.
        	loggedOut = appContext.forumManager.logout(moduleId);
			appContext.forumManager.sessionCookies = null;
			appContext.forumManager.sessionData = null;
        	return null;
        }

		@Override
		protected void onCancelled() {
			return;
		}
	}

	/**
	 * Card listing forum-wide links. Its overrides supply the header (a), the row list (c), the
	 * row binding (a with a view) and the row layout (d).
	 */
	public final class ForumMenuCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public ForumMenuCard(Context context) {
			super(context);

		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// The header gets the forum title and no imageUrl, so ForumMenuHeader hides its image.
			ForumMenuHeader header = new ForumMenuHeader(v);
			header.A= getString(R.string.forum);
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// The row list is rebuilt from scratch on each call, so it always reflects the
			// module's current config and sign-in state.
			this.items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			
			// People entry needs the forum config, an unrestricted module and member list access or a signed-in user
			if (account.config != null && !account.isRestricted()
					&& ((account.config.memberListEnabled != null && account.config.memberListEnabled.equals("1")) || account.isSignedIn()))
			{
				ForumMenuItem membersLinkItem = new ForumMenuItem(this);
				membersLinkItem.label = getString(R.string.people);
				membersLinkItem.action = "PEOPLE";
				membersLinkItem.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(membersLinkItem);
			}
			
			// Statistics is always added, last. For example, an unrestricted module whose
			// memberListEnabled is "1" yields People then Statistics, while a module with null
			// config yields Statistics alone.
			ForumMenuItem statLinkItem = new ForumMenuItem(this);
			statLinkItem.label = getString(R.string.statistics);
			statLinkItem.action = "STATISTICS";
			statLinkItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
		    items.add(statLinkItem);
			
			return items;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object, View convertView) {
			// The layout returned by d() must contain row_label, row_value and icon views, since
			// all three are used without null checks.
			TextView label = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			ForumMenuItem menuItem = (ForumMenuItem) object;
			label.setText(menuItem.label);
			// None of the rows built in c() assigns value, so this sets null, which a TextView
			// shows as empty text.
			value.setText(menuItem.value);
			icon.setImageResource(menuItem.iconRes);
			// Every icon gets the same tint in both themes: alpha 200 over RGB 60, 178, 239.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		@Override
		public int d() {
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
		
		/**
		 * Header for the forum card. It loads an optional image and sets a title whose colour
		 * depends on the theme.
		 */
		public class ForumMenuHeader extends it.gmariotti.cardslib.library.a.i
		{
		    public String imageUrl;
		    
		    public ForumMenuHeader(Context context) {
		        super(context, R.layout.forum_account_cardwithlist_header_main);
		    }

		    @Override
		    public void a(View view) {
		        if (view != null)
		        {
		            SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
		            if (image != null)
		            {
				        // A null or empty imageUrl hides the image view. Otherwise Fresco loads
				        // the URL, reusing the view's previous controller.
				        if (TextUtils.isEmpty(imageUrl))
				        {
				            image.setVisibility(View.GONE);
				        }
				        else
				        {
				        	try {
					    		image.setController(Fresco.newDraweeControllerBuilder()
					    				.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setTapToRetryEnabled(false)
					    				.setOldController(image.getController()).build());
				        	} catch (Exception ex) 	{
				        		ErrorLogger.log(ex);
				        	}
				        }
		            }
		            
		            TextView title = (TextView) view.findViewById(R.id.card_header_title);
		            if (title != null)
		            {
		        		// The title text is the header's A field, which the card's a() sets before
		        		// returning the header.
		        		title.setText(this.A);
		        		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
		        			title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));	
		        		} else {
		        			title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
		        		}	
		            }
		        }
		    }
		}
		
		/**
		 * One row of the forum card. Its constructor registers a click handler that opens the
		 * screen for the row's action.
		 */
		public class ForumMenuItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3
		{
		    public String label;
		    public String value;
		    public int iconRes;
		    public String action;
		    
		    public ForumMenuItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
		        super(parentCard);
		        a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {


					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
			        	ForumMenuItem menu = (ForumMenuItem) card;
			        	// action must be non-null, as set in c(). A value other than "STATISTICS"
			        	// or "PEOPLE" makes a click do nothing.
			        	if (menu.action.equals("STATISTICS"))
			        	{
			        		Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
			    			intent.putExtra("ARG_MODULE_ID", moduleId);
			    			getActivity().startActivity(intent);
			        	} else if (menu.action.equals("PEOPLE"))
			        	{
			        		Intent intent = new Intent(appContext, ForumPeopleActivity.class);
			    			intent.putExtra("ARG_MODULE_ID", moduleId);
			    			getActivity().startActivity(intent);
			        	}
					}
				});
		    }
		}
	}
	
	/**
	 * Card with account actions. Which rows appear depends on sign-in state, the registration
	 * setting and messaging support.
	 */
	public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public AccountCard(Context context) {
			super(context);

		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			AccountHeader header = new AccountHeader(v);
			// The user's name and avatar are shown only when signed in with a non-empty name.
			// Otherwise imageUrl stays null and AccountHeader shows the default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.A= account.user.userName;
				header.imageUrl = account.user.avatarUrl;
			} else {
				header.A= getString(R.string.account);
			}
			
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			this.items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			
			// Rows are added in a fixed order. Signed out with registrationEnabled "1" gives Sign
			// in, Sign up. Signed in with both messaging features gives Messages, Conversations,
			// Profile, Sign out.
			if (!account.isSignedIn()) {
				AccountItem signInItem = new AccountItem(this);
				signInItem.label = getString(R.string.sign_in);
				signInItem.action = "SIGNIN";
				signInItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signInItem);
			}
			
			if (!account.isSignedIn() && account.config != null && account.config.registrationEnabled != null && account.config.registrationEnabled.equals("1")) {
				AccountItem signUpItem = new AccountItem(this);
				signUpItem.label = getString(R.string.sign_up);
				signUpItem.action = "SIGNUP";
				signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signUpItem);
			}
			
			if (account.isSignedIn() && account.supportsMessages()) {
				AccountItem messageItem = new AccountItem(this);
				messageItem.label = getString(R.string.messages);
				messageItem.action = "MESSAGE";
				messageItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(messageItem);
			}
			
			if (account.isSignedIn() && account.supportsConversations()) {
				AccountItem conversationItem = new AccountItem(this);
				conversationItem.label = getString(R.string.conversations);
				conversationItem.action = "CONVERSATION";
				conversationItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(conversationItem);
			}
			
			if (account.isSignedIn()) {
				AccountItem profileItem = new AccountItem(this);
				profileItem.label = getString(R.string.profile);
				profileItem.action = "PROFILE";
				profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(profileItem);
			}

			if (account.isSignedIn()) {
				AccountItem signOutItem = new AccountItem(this);
				signOutItem.label = getString(R.string.sign_out);
				signOutItem.action = "SIGNOUT";
				signOutItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signOutItem);
			}
			return items;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object, View convertView) {
			TextView label = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			AccountItem accountItem = (AccountItem) object;
			label.setText(accountItem.label);
			value.setText(accountItem.value);
			icon.setImageResource(accountItem.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		@Override
		public int d() {
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
		
		public class AccountHeader extends it.gmariotti.cardslib.library.a.i
		{
		    public String imageUrl;
		    
		    public AccountHeader(Context context) {
		        super(context, R.layout.forum_account_cardwithlist_header_main);
		    }

		    @Override
		    public void a(View view) {
		        if (view != null)
		        {
		            SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
		            if (image != null)
		            {
		            	try {
					        // With no avatar URL, a bundled default avatar matching the theme is
					        // loaded, so the image is never left blank.
					        if (TextUtils.isEmpty(imageUrl))
					        {
					        	if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
						    		image.setController(Fresco.newDraweeControllerBuilder()
						    				.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
						    				.build()).setTapToRetryEnabled(false).setOldController(image.getController()).build());
					        	} else {
						    		image.setController(Fresco.newDraweeControllerBuilder()
						    				.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
						    				.build()).setTapToRetryEnabled(false).setOldController(image.getController()).build());
					        	}
					        }
					        else
					        {
					    		image.setController(Fresco.newDraweeControllerBuilder()
					    				.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setTapToRetryEnabled(false)
					    				.setOldController(image.getController()).build());
					        }
		            	} catch (Exception ex) 	{
		            		// Image loading failures are logged, and the title below is still set.
		            		ErrorLogger.log(ex);
		            	}
		            }
		            
		            TextView title = (TextView) view.findViewById(R.id.card_header_title);
		            if (title != null)
		            {
		        		title.setText(this.A);
		        		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
		        			title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));	
		        		} else {
		        			title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
		        		}	
		            }
		        }
		    }
		}
		
		/**
		 * One row of the account card. The click handler below dispatches on action, and unknown
		 * values do nothing.
		 */
		public class AccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3
		{
		    public String label;
		    public String value;
		    public int iconRes;
		    public String action;
		    
		    public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
		        super(parentCard);
		        a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {


					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
			        	AccountItem menu = (AccountItem) card;
			        	if (menu.action.equals("SETTINGS"))
			        	{
			        		Intent intent = new Intent(appContext, ForumSettingsActivity.class);
			    			intent.putExtra("ARG_MODULE_ID", moduleId);
			    			getActivity().startActivity(intent);
			        	}
			        	else if (menu.action.equals("PEOPLE"))
			        	{
			        		Intent intent = new Intent(appContext, ForumPeopleActivity.class);
			    			intent.putExtra("ARG_MODULE_ID", moduleId);
			    			getActivity().startActivity(intent);
			        	}
			        	else if (menu.action.equals("MESSAGE"))
			        	{
			        		Intent intent = new Intent(appContext, ForumMessageActivity.class);
			    			intent.putExtra("ARG_MODULE_ID", moduleId);
			    			getActivity().startActivity(intent);
			        	}
			        	else if (menu.action.equals("CONVERSATION"))
			        	{
			        		Intent intent = new Intent(appContext, ForumConversationActivity.class);
			    			intent.putExtra("ARG_MODULE_ID", moduleId);
			    			getActivity().startActivity(intent);
			        	}
			        	else if (menu.action.equals("SIGNIN"))
			        	{
			        		Intent intent = new Intent(appContext, ForumSignInActivity.class);
			    			intent.putExtra("ARG_MODULE_ID", moduleId);
			    			// Sign-in and sign-up are started through the activity, with request
			    			// codes 3 and 7 respectively.
			    			getActivity().startActivityForResult(intent, 3);
			        	}
			        	else if (menu.action.equals("SIGNUP"))
			        	{
			        		Intent intent = new Intent(appContext, ForumSignUpActivity.class);
			    			intent.putExtra("ARG_MODULE_ID", moduleId);
			    			getActivity().startActivityForResult(intent, 7);
			        	}
			        	else if (menu.action.equals("PROFILE"))
			        	{
			        		// Sign-in state is checked again at click time, because it can change
			        		// after the rows were built. The profile screen receives both the
			        		// user's name and id.
			        		if (account.isSignedIn()) {
			        		Intent intent = new Intent(appContext, ForumProfileActivity.class);
			    			intent.putExtra("ARG_MODULE_ID", moduleId);
			    			intent.putExtra("ARG_USER_NAME", account.user.userName);
				        	intent.putExtra("ARG_USER_ID", account.user.userId);
			    			getActivity().startActivity(intent);
			        		}
			        	}
			        	else if (menu.action.equals("SIGNOUT"))
			        	{
							// Sign-out asks for confirmation first. "No" only dismisses the
							// dialog.
							new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int i)
								{
									// On confirmation the user is cleared and both stored
									// credentials are set to null before logout starts. The host
									// is cast to MainActivity, and refresh is called right after
									// execute, without waiting for the logout to finish.
									account.user = null;
									appContext.credentialStore.setUserName(account, null);
									appContext.credentialStore.setPassword(account, null);
									LogoutTask logoutTask = new LogoutTask();
								    logoutTask.execute();
									((MainActivity)getActivity()).refresh();
								}

							}).setNegativeButton(getString(R.string.no), null).show();
			        	}
					}
				});
		    }
		}
	}
	
    /**
     * Animation listener that hides the given progress bar when the fade-out ends, so it does not
     * reappear afterwards.
     */
    final class HideProgressListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    } 
}
