/*
 * Shows and edits the user's profile: nick, name, surname, language, country, city, sex, birth
 * date and the notify flag, and also shows the email. The ProfileData comes from saved state or
 * from the launching intent's "profile" extra. When neither holds one, onPostInit creates an empty
 * profile and asks ApiClient to load it; otherwise showProfile fills the widgets at once.
 * showProfile also fetches countries and languages and keeps them in static fields shared by all
 * instances, and the static select methods map a chosen id to its list index and label. The
 * options menu saves through a ProfileUpdateRequest, logs out, or picks an avatar image that must
 * be confirmed first.
 */
package com.telbevio.sdk.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.AvatarCallback;
import com.telbevio.sdk.AvatarPickCallback;
import com.telbevio.sdk.Birthday;
import com.telbevio.sdk.BitmapDecoder;
import com.telbevio.sdk.City;
import com.telbevio.sdk.CityClickListener;
import com.telbevio.sdk.Country;
import com.telbevio.sdk.CountryClickListener;
import com.telbevio.sdk.CountryLoadCallback;
import com.telbevio.sdk.CountryRequest;
import com.telbevio.sdk.CountryRequestCallback;
import com.telbevio.sdk.DataList;
import com.telbevio.sdk.DateFormatter;
import com.telbevio.sdk.DobClickListener;
import com.telbevio.sdk.Language;
import com.telbevio.sdk.LanguageClickListener;
import com.telbevio.sdk.LanguageLoadCallback;
import com.telbevio.sdk.LanguageRequest;
import com.telbevio.sdk.LanguageRequestCallback;
import com.telbevio.sdk.NameCompleteListener;
import com.telbevio.sdk.NickCompleteListener;
import com.telbevio.sdk.NotifyCheckListener;
import com.telbevio.sdk.ProfileData;
import com.telbevio.sdk.ProfileLoadCallback;
import com.telbevio.sdk.ProfileUpdateCallback;
import com.telbevio.sdk.ProfileUpdateRequest;
import com.telbevio.sdk.RegionManager;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ResultCallback;
import com.telbevio.sdk.SexFemaleCheckListener;
import com.telbevio.sdk.SexMaleCheckListener;
import com.telbevio.sdk.SurnameCompleteListener;
import com.telbevio.sdk.ui.EditSwitcher;
import com.telbevio.sdk.ui.MenuMode;
import com.telbevio.sdk.ui.MenuType;
import com.telbevio.sdk.ui.NotifiedTextView;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Personal data activity */
public class PersonalActivity extends AbstractActivity {

	private TextView mailView;
	/**
	 * Read by saveProfile and updated by the select methods; null until restoreState or onPostInit
	 * sets it.
	 */
	private ProfileData profile;
	private EditSwitcher nickSwitcher;
	private EditSwitcher nameSwitcher;
	private EditSwitcher surnameSwitcher;
	private TextView languageView;
	private NotifiedTextView countryView;
	private NotifiedTextView cityView;
	private RadioButton sexMaleButton;
	private RadioButton sexFemaleButton;
	private TextView dobView;
	private CheckBox notifyBox;

	/**
	 * Site id the cached countries belong to, set through setCachedSiteId and starting at 1;
	 * showProfile reuses countries only while this equals the current RegionManager site id.
	 */
	private static int cachedSiteId = 1;
	/**
	 * Static caches shared by every PersonalActivity instance and kept after the screen closes;
	 * languages are reused for any site, countries only for cachedSiteId.
	 */
	private static DataList<Language> languages;
	private static DataList<Country> countries;

	public static void setCachedSiteId(final int cachedSiteId) {
		PersonalActivity.cachedSiteId = cachedSiteId;
	}

	public static void setCountries(final DataList countries) {
		PersonalActivity.countries = countries;
	}

	public static DataList getCountries() {
		return countries;
	}

	public static void setLanguages(final DataList languages) {
		PersonalActivity.languages = languages;
	}

	public static DataList getLanguages() {
		return languages;
	}

	/**
	 * Static accessors let other classes reach this activity's private profile and views.
	 */
	public static ProfileData getProfile(final PersonalActivity a) {
		return a.profile;
	}

	public static TextView getLanguageView(final PersonalActivity a) {
		return a.languageView;
	}

	public static NotifiedTextView getCountryView(final PersonalActivity a) {
		return a.countryView;
	}

	public static NotifiedTextView getCityView(final PersonalActivity a) {
		return a.cityView;
	}

	public static TextView getDobView(final PersonalActivity a) {
		return a.dobView;
	}

	public static Context asContext(final PersonalActivity a) {
		return a;
	}

	@Override
	protected final int getLayoutResId() {
		return ResourceHelper.getResourceId(this, "layout", "personal");
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Обработка сохранения профиля
		Intent intent = getIntent();
		// When launched with a "profile" extra, the profile is sent to the server right away;
		// saveProfile reads this.profile, so the profile must be set by then.
		if (intent != null) {
			if (intent.hasExtra("profile")) {
				// Сохранение профиля на сервере
				saveProfile();
				return;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same "profile" key that restoreState reads back; putSerializable needs
		// ProfileData to be Serializable.
		super.onSaveInstanceState(outState);
		// The profile is saved so it can be restored.
		outState.putSerializable("profile", this.profile);
	}

	/**
	 * Passing null makes restoreState fall back to the launching intent's extras.
	 */
	@Override
	protected final void initData() {
		// Необходимо восстановить данные, заполнив профайл
		// предыдущими данными из бандла
		restoreState(null);
	}

	@Override
	protected final void restoreState(Bundle savedInstanceState) {
		// Проверка ранее установленных настроек
		if (savedInstanceState == null) {
			// Only a null bundle falls back to the intent, and only when the intent carries a
			// "profile" extra; the whole extras bundle is then read as if it were saved state.
			final Intent intent = getIntent();
			if (intent != null) {
				if (intent.hasExtra("profile")) {
					savedInstanceState = intent.getExtras();
				}
			}
		}
		if (savedInstanceState != null) {
			// A bundle without the key leaves profile null, which onPostInit treats as nothing
			// loaded.
			this.profile = (ProfileData) savedInstanceState
					.getSerializable("profile");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Returning true here and in onPrepareOptionsMenu makes this menu visible.
		this.getMenuInflater().inflate(
				ResourceHelper.getResourceId(this, "menu", "personal_menu"), menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Each item id is checked on its own, and the result is true when any of the three
		// matched.
		boolean processed = false;
		// Проверка сохранения изменений
		if (item.getItemId() == ResourceHelper.getId(this, "mainMenuSave")) {
			saveProfile();
			processed = true;
		}

		// Проверка выхода с аккаунта
		if (item.getItemId() == ResourceHelper.getId(this, "mainMenuLogout")) {
			// Logs out, then starts EntryActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes the
			// activities above an EntryActivity already in the task instead of stacking a new one
			// on top.
			ApiClient.getInstance().logout();
			// Переключение активити
			final Intent intent = new Intent(this.getApplicationContext(),
					EntryActivity.class);
			// Вызов списка меню через FLAG_CLEAR_TOP
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			processed = true;
		}

		// Проверка выбора аватара
		if (item.getItemId() == ResourceHelper.getId(this, "mainMenuChooseAvater")) {
			// Выбор аватара
			final Intent i = new Intent(Intent.ACTION_PICK);
			i.setType("image/*");
			// Request code 1124 is matched again in onActivityResult to recognise the picked
			// image.
			this.startActivityForResult(i, 1124);
			processed = true;
		}
		return processed;
	}

	@Override
	protected final void initTopMenu() {
		super.initTopMenu();
		// Each view is found by resource name; setupListeners and showProfile use these fields, so
		// they must be set first.
		this.nickSwitcher = (EditSwitcher) this.findViewById(ResourceHelper
				.getId(this, "personalNick"));
		this.nameSwitcher = (EditSwitcher) this.findViewById(ResourceHelper
				.getId(this, "personalName"));
		this.surnameSwitcher = (EditSwitcher) this.findViewById(ResourceHelper
				.getId(this, "personalSurname"));
		this.languageView = (TextView) this.findViewById(ResourceHelper.getId(this,
				"personalLanguage"));
		this.mailView = (TextView) this.findViewById(ResourceHelper.getId(this,
				"personalMail"));
		this.countryView = (NotifiedTextView) this.findViewById(ResourceHelper
				.getId(this, "personalCountry"));
		this.cityView = (NotifiedTextView) this.findViewById(ResourceHelper.getId(
				this, "personalCity"));
		this.sexMaleButton = (RadioButton) this.findViewById(ResourceHelper.getId(
				this, "personalSexM"));
		this.sexFemaleButton = (RadioButton) this.findViewById(ResourceHelper
				.getId(this, "personalSexW"));
		this.dobView = (TextView) this.findViewById(ResourceHelper.getId(this,
				"personalDob"));
		this.notifyBox = (CheckBox) this.findViewById(ResourceHelper.getId(this,
				"personalNotify"));
		this.topMenu.setMenuType(MenuType.NON_LOGINED, MenuMode.PERSONAL);
	}

	@Override
	protected final void setupListeners() {
		super.setupListeners();
		this.nickSwitcher.setOnCompleteListener(new NickCompleteListener(this));
		this.nameSwitcher.setOnCompleteListener(new NameCompleteListener(this));
		this.surnameSwitcher
				.setOnCompleteListener(new SurnameCompleteListener(this));
		this.languageView.setOnClickListener(new LanguageClickListener(this));
		this.countryView.setOnClickListener(new CountryClickListener(this));
		this.cityView.setOnClickListener(new CityClickListener(this));
		this.sexMaleButton
				.setOnCheckedChangeListener(new SexMaleCheckListener(this));
		this.sexFemaleButton
				.setOnCheckedChangeListener(new SexFemaleCheckListener(this));
		this.dobView.setOnClickListener(new DobClickListener(this));
		this.notifyBox.setOnCheckedChangeListener(new NotifyCheckListener(this));
	}

	/**
	 * A null profile means nothing came from saved state or the intent. An empty ProfileData is
	 * set first, so the field is never null while the server load is pending, and the load result
	 * goes to ProfileLoadCallback.
	 */
	@Override
	protected final void onPostInit() {
		// Инициализация обработчиков профайла
		if (this.profile == null) {
			// Создание нового профайла
			this.profile = new ProfileData();
			// Загрузка профайла с сервера
			ApiClient.getInstance().loadProfile(new ProfileLoadCallback(this));
		} else {
			// Отображение загруженных раннее данных
			showProfile(this.profile);
		}
	}

	public final void showProfile(final ProfileData data) {
		// Данные профиля представлены в настоящий момент
		final Context appContext = this.getApplicationContext();
        // Countries come from the static cache only when it exists and was filled for the current
        // site id; cached for site 1 while the region now gives 2, a new CountryRequest is sent.
        // The cached path delivers its result at once, before the widgets below are filled.
        final ResultCallback<DataList<Country>> countryLoadCallback = new CountryLoadCallback(this, data);
        final int siteId = RegionManager.getInstance().getSiteId();
        if (countries != null && cachedSiteId == siteId) {
        	// Завершение загрузки стран по кешу
        	if (countryLoadCallback != null) {
        		countryLoadCallback.onResult(countries);
        	}
        } else {
        	// Загрузка стран
        	final CountryRequest request = new CountryRequest();
        	// CountryRequestCallback gets the site id the request was made for, along with the
        	// load callback.
        	request.setCallback(new CountryRequestCallback(siteId, countryLoadCallback, appContext));
        	RequestManager.getInstance().execute(request);
        }
        final Context appContext2 = this.getApplicationContext();
        final ResultCallback<DataList<Language>> languageLoadCallback = new LanguageLoadCallback(this);
        // Languages have no site check: once loaded, they are reused for every later profile.
        if (languages == null) {
        	// Загрузка языков
        	final LanguageRequest request = new LanguageRequest();
        	request.setCallback(new LanguageRequestCallback(languageLoadCallback, appContext2));
        	RequestManager.getInstance().execute(request);
        } else {
        	if (languageLoadCallback != null) {
        		languageLoadCallback.onResult(languages);
        	}
        }
        // Отображение элементов данных профайла
		this.nickSwitcher.setText(data.getNick());
		this.nameSwitcher.setText(data.getName());
		this.surnameSwitcher.setText(data.getSurname());
		this.mailView.setText(data.getEmail());
		// Sex code 1 checks male and 0 checks female; any other code, e.g. -1, clears both
		// buttons.
		final int sexCode = data.getSex();
		if (sexCode == 1) {
			this.sexMaleButton.setChecked(true);
		} else {
			if (sexCode == 0) {
				this.sexFemaleButton.setChecked(true);
			} else {
				this.sexMaleButton.setChecked(false);
				this.sexFemaleButton.setChecked(false);
			}
		}
		// The birth date is held as epoch milliseconds and may be null, in which case the date
		// view keeps its current text.
		if (data.getBirthDate() != null) {
	        final Date date = new Date(data.getBirthDate().longValue());
	        this.dobView.setText(DateFormatter.format(date));
		}
		this.notifyBox.setChecked(data.isNotify());
	}

	@Override
	protected final void loadContent() {
		super.loadContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is read only for a successful 1124 pick; the chosen image Uri goes to
		// AvatarPickCallback through a confirmation dialog.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1124) {
				final Uri selimg = data.getData();
				if (selimg != null) {
					// Открытие диалога выбора
					AvatarPickCallback callback = new AvatarPickCallback(this,
							selimg);
					ResourceHelper.showConfirmation(this, ResourceHelper.getString(this,
							"confirmation_title"), ResourceHelper
							.getString(this, "confirmation_avatar"), callback);
				}
			}
		}
	}

	/**
	 * Decodes the picked image at reduced size. The first pass, with inJustDecodeBounds, only
	 * fills options with the image dimensions; calculateInSampleSize then picks a sample size for
	 * a 110 by 110 target, and the second pass decodes the pixels from the same descriptor.
	 * openAssetFileDescriptor throws FileNotFoundException when the Uri cannot be opened.
	 */
	public static Bitmap loadBitmap(final PersonalActivity a, final Uri selimg,
			final int width, final int height) throws FileNotFoundException {
		final ContentResolver resolver = a.getContentResolver();
		final AssetFileDescriptor descr = resolver.openAssetFileDescriptor(
				selimg, "r");
		// Сначала читаем только инфу об изображении
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(descr.getFileDescriptor(), null,
				options);
		// И вычисляем соответствующий коэффициент масштабирования
		options.inSampleSize = BitmapDecoder.calculateInSampleSize(options, 110, 110, true);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(descr.getFileDescriptor(),
				null, options);
	}

	private void saveProfile() {
		// Copies the profile fields into an update request for the current site; profile must not
		// be null.
		final ProfileUpdateRequest profileRequest = new ProfileUpdateRequest();
		profileRequest.setSiteId(RegionManager.getInstance().getSiteId());
		profileRequest.setNick(this.profile.getNick());
		profileRequest.setName(this.profile.getName());
		profileRequest.setSurname(this.profile.getSurname());
		profileRequest.setCountryId(this.profile.getCountryId());
		profileRequest.setCityId(this.profile.getCityId());
		profileRequest.setLanguageId(this.profile.getLanguageId());
		profileRequest.setSex(this.profile.getSex());
		// Calendar counts months from 0, so 1 is added, and MONTH 2 becomes 3 in the Birthday; the
		// calendar uses the default time zone, and a null birth date leaves the birthday unset.
		final Calendar c = Calendar.getInstance();
		final Long dob = this.profile.getBirthDate();
		if (dob != null) {
			c.setTimeInMillis(dob);
			profileRequest.setBirthday(new Birthday(c.get(Calendar.YEAR),
					c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
		}
		profileRequest.setNotify(this.profile.isNotify());
		profileRequest.setCallback(new ProfileUpdateCallback(this));
		// The request runs through RequestManager, and its outcome goes to ProfileUpdateCallback.
		RequestManager.getInstance().execute(profileRequest);
	}

	public static void selectCountry(final PersonalActivity a,
			final int countryId) {
		// Linear search for the first country with this id, whose index is stored in the profile;
		// an unknown id leaves the view and the index unchanged. countries must already be loaded.
		final int size = countries.size();
		for (int i = 0; i < size; i++) {
			if (countries.get(i).getId() == countryId) {
				a.countryView.setText(countries.get(i).getName());
				a.profile.setCountryIndex(i);
				break;
			}
		}
	}

	public static void selectCity(final PersonalActivity a, final int cityId) {
		// Cities come from the country at the profile's stored country index, so selectCountry has
		// to run first; the search then works as in selectCountry.
		final int selected = a.profile.getCountryIndex();
		final List<City> cities = countries.get(selected).getCities();
		final int size = cities.size();
		for (int i = 0; i < size; i++) {
			if (cities.get(i).getId() == cityId) {
				a.cityView.setText(cities.get(i).getName());
				a.profile.setCityIndex(i);
				break;
			}
		}
	}

	public static void selectLanguage(final PersonalActivity a, final int id) {
		// Same linear search over the cached languages, matching on the id field; an unknown id
		// changes nothing.
		final int size = languages.size();
		for (int i = 0; i < size; i++) {
			if (languages.get(i).id == id) {
				a.languageView.setText(languages.get(i).name);
				a.profile.setLanguageIndex(i);
				break;
			}
		}
	}

	public static void loadAvatar(final PersonalActivity a, final int fileId) {
		// Fetches file fileId through RegionManager and passes the result to AvatarCallback.
		RegionManager.getInstance().load(a, fileId, new AvatarCallback(a));
	}
}
