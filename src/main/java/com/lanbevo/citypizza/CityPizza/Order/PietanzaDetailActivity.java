/*
 * Shows one dish passed in through the launching Intent, lets the user step its quantity up and
 * down, and adds it to the shared order held by Utility.mem(). onCreate picks the kiosk or normal
 * layout, reads the dish into p, registers the activity as Utility.mem().pda and calls initView,
 * which styles the screen, fills it and wires every button. onResume rebuilds the variation list,
 * description and price from p each time the screen comes back to the front, for example after the
 * ingredient editor closes. The dish object p is the shared state: the quantity buttons write
 * p.quantita and calcolaPrezzo reads it back to redraw the quantity and price.
 */
package com.lanbevo.citypizza.CityPizza.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanbevo.citypizza.CityPizza.Core.CityGram;
import com.lanbevo.citypizza.CityPizza.Core.Utility;
import com.lanbevo.citypizza.CityPizza.Custom;
import com.lanbevo.citypizza.CityPizza.Model.Pietanza;
import com.lanbevo.citypizza.CityPizza.R;
import com.squareup.picasso.Picasso;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class PietanzaDetailActivity extends AppCompatActivity {
	/**
	 * The dish on screen; it is public and the activity is published as Utility.mem().pda, so code
	 * holding that reference can reach it.
	 */
	public Pietanza p;
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kiosk mode is on only when the kioskMode string resource is exactly "1"; it is read
		// through Utility.mem().ma's resources, not this activity's.
		if(Utility.mem().ma.getResources().getString(R.string.kioskMode)!=null && Utility.mem().ma.getResources().getString(R.string.kioskMode).equals("1")) {
			setContentView(R.layout.activity_pietanza_detail_kiosk);
			// Runs right after the kiosk layout is inflated, because it resizes a view of that
			// layout and does not need p.
			sistemaVistaKiosk();
		} else {
			setContentView(R.layout.activity_pietanza_detail);
		}
		// The caller must store a Serializable Pietanza under the AlarmClock.EXTRA_MESSAGE key;
		// without it p is null and the title line below fails.
		p = (Pietanza) getIntent()
				.getSerializableExtra(AlarmClock.EXTRA_MESSAGE);
		Utility.mem().pda=this;

		getSupportActionBar().setTitle(p.value);

		// Sets a process-wide ViewPump configuration with a default font; inflation is routed
		// through it by the wrapper installed in attachBaseContext.
		ViewPump.init(ViewPump.builder()
				.addInterceptor(new CalligraphyInterceptor(
						new CalligraphyConfig.Builder()
								.setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
								.setFontAttrId(R.attr.fontPath)
								.build()))
				.build());

		// initView reads p, so it has to come after p is assigned.
		initView();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
	@Override
	protected void onResume() {
		super.onResume();

		Log.i("GINGU","ONRESUME");

		TextView txtVar = (TextView)findViewById(R.id.txtVariazioni);
		String varTxt = "";
		String varTxtX = "";
		// Removed ingredients go first in red with a minus; the exclusive variation (bullet) and
		// the additions (plus) are built separately in green and appended after them. Example:
		// removing Olive and adding Funghi shows " - Olive" on one line, then " + Funghi".
		if(p.variazioneEsclusiva !=null) {
			varTxtX += "<font color='#00911f'> • " + p.variazioneEsclusiva.nome + "</font><br/>";
		}

		for(int iVar = 0;iVar<p.variazioni.size();iVar++) {
			varTxtX += "<font color='#00911f'> + " + p.variazioni.get(iVar).nome + "</font><br/>";
		}
		for(int iVar = 0;iVar<p.ingDaTogliere.size();iVar++) {
			varTxt += "<font color='#910007'> - " + p.ingDaTogliere.get(iVar).nome + "</font><br/>";
		}

		varTxt +=varTxtX;
		txtVar.setText(Html.fromHtml(varTxt));


		Custom c = new Custom();

		TextView txt = (TextView)findViewById(R.id.txtDescr);
		String txtDescr;
		// With no summary the subtitle is shown large on its own; otherwise the summary is large
		// and the subtitle small beneath it.
		if(p.summary.equals("")) {
			txtDescr = "<big>"+p.subtitle+"</big>";
		} else {
			txtDescr = "<big>"+p.summary+"</big> <br/><br/> <small>"+p.subtitle+"</small>";
		}
		// The note on the extra charge appears only when there is a positive first-addition price
		// and at least one addition is chosen.
		if(p.PriceFirstAdd>0&&p.variazioni.size()>0) {
			txtDescr += " <br/><small>(extra di "+Utility.getPriceFormat(p.PriceFirstAdd)+" per la selezione di aggiunte)</small>";
		}
		// This asterisk footnote matches the asterisk that calcolaPrezzo appends to the price of
		// dishes that must be weighed.
		if(p.RichiedePesata.equals("1")) {
			txtDescr +="<br/>*"+ Utility.mem().getLbl("RICHIEDEPESATA");
		}

		c.setFontText((TextView)findViewById(R.id.txtDescr),false,18);

		txt.setText(Html.fromHtml(txtDescr));
		calcolaPrezzo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The close menu is inflated only in kiosk mode; returning true in every case still lets
		// the system show the menu.
		if(getResources().getString(R.string.kioskMode)!=null && getResources().getString(R.string.kioskMode).equals("1")){
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.menukiosk, menu);
			Log.i("GINGU", "SONO IN CREATE");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId() ) {
			case R.id.item_chiudi:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Sizes the cover to half the screen width and the full height less 60 pixels; on a 1920x1080
	 * display that gives 960 by 1020.
	 */
	private void sistemaVistaKiosk(){
		ImageView imgCover = (ImageView) findViewById(R.id.imgCover);
		ViewGroup.LayoutParams lp2 = imgCover.getLayoutParams();

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		lp2.width = size.x/2;
		lp2.height = size.y - 60;
		imgCover.setLayoutParams(lp2);

	}

	/**
	 * customizzami runs first so the buttons and texts are coloured before they are filled and
	 * wired.
	 */
	private void initView() {
		customizzami();
		Button btt = (Button) findViewById(R.id.bttModificaIngredienti);

		ImageView imgCover = (ImageView) findViewById(R.id.imgCover);


		// Without an image, the cover is kept at twice the height of the modify button instead of
		// loading anything.
		if (!p.img.equals("")) {
			Picasso.get()
					.load(Utility.mem().baseURLimage + p.img)
					.into(imgCover);
		} else {
			ViewGroup.LayoutParams lp2 = imgCover.getLayoutParams();
			lp2.height = btt.getLayoutParams().height * 2;
			imgCover.setLayoutParams(lp2);
		}

		TextView txt = (TextView) findViewById(R.id.txtTitle);
		txt.setText(p.value);
		txt = (TextView) findViewById(R.id.txtDescr);
		if(p.summary.equals("")) {
			txt.setText(p.subtitle);
		} else {
			txt.setText(p.summary);
		}

		// Dishes of type "B" fit the whole image and hide the ingredient editor button; INVISIBLE
		// keeps the space it takes up.
		if (p.feb.equals("B")) {
			imgCover.setScaleType(ImageView.ScaleType.FIT_CENTER );
			btt.setVisibility(View.INVISIBLE);
		} else {
			imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		txt = (TextView) findViewById(R.id.txtQuant);
		// p.quantita may still be 0 here, so the minimum is shown as the starting value.
		txt.setText(""+p.MinOrdinabile);

		((Button)findViewById(R.id.bttMinus2)).setOnClickListener(new View.OnClickListener() {
			// Decreases the quantity by one step, or clamps it to the minimum once it is at or
			// below it. Example: minimum 1, step 1, quantity 3 gives 2; a quantity of 0 becomes 1.
			public void onClick(View v) {
				try {
					TextView txtQuant = (TextView) findViewById(R.id.txtQuant);
					int q = p.quantita;
					if (q<=p.MinOrdinabile) {
						q=p.MinOrdinabile;
					} else {
						q -= p.UnitMisStep;
					}
					p.quantita=q;
					calcolaPrezzo();
				} catch(Exception e) {
					Log.i("GINGU","QUANT ERROR");
				}
			}
		});


		((Button)findViewById(R.id.bttMinus)).setOnClickListener(new View.OnClickListener() {
			// Increases the quantity despite the button's name: 0 first becomes the minimum, then
			// one step is added, capped at MaxOrdinabile. Example: minimum 1, step 1, max 10 turns
			// 0 into 2 on the first tap.
			public void onClick(View v) {
				try {
					Log.i("GINGU","CIOOOO");
					TextView txtQuant = (TextView) findViewById(R.id.txtQuant);
					int q = p.quantita;
					if (q==0)
						q=p.MinOrdinabile;
                    if (q>=p.MaxOrdinabile) {
						q=p.MaxOrdinabile;
					} else {
                        q = Math.min(q + p.UnitMisStep, p.MaxOrdinabile);
                    }
					p.quantita=q;
                    Log.i("GINGU", "" + q);
					calcolaPrezzo();
				} catch(Exception e) {
					Log.i("GINGU","QUANT ERROR");
				}
			}
		});

		btt.setText(Utility.mem().getLbl("MODIFICAINGREDIENTI"));

		btt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ModificaIngredientiActivity.class);
				PietanzaDetailActivity.this.startActivity(intent);
			}
		});

		// The pop text is set only when there is one, so the layout default stays otherwise.
		if (!p.pop.equals("")) {
			txt = (TextView) findViewById(R.id.txtPop);
			txt.setText(p.pop);
		}

		calcolaPrezzo();
		initAddToOrder();

	}

	private void initAddToOrder() {
		Button btt = (Button) findViewById(R.id.bttAddToOrder);

		btt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When fewer variations are chosen than NumVarObbligatorie, the user is sent to
				// the ingredient editor and this screen stays open.
				if (p.NumVarObbligatorie>p.getVariazioniCount()) {
					Intent intent = new Intent(getApplicationContext(),
							ModificaIngredientiActivity.class);
					PietanzaDetailActivity.this.startActivity(intent);
				} else {
					// A quantity never touched by the buttons is still 0, so it becomes the minimum
					// the screen shows before the dish enters the order.
					if (p.quantita==0)
						p.quantita=Math.max(p.MinOrdinabile, 1);

					// The same p object is appended to the order, not a copy.
					Utility.mem().ordine.pietanze.add(p);

					Bundle params = new Bundle();
					params.putString(FirebaseAnalytics.Param.CURRENCY, "€");
					params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, p.feb);
					params.putString(FirebaseAnalytics.Param.ITEM_ID, p.code);
					params.putString("item_location_id", Utility.mem().location);
					params.putString(FirebaseAnalytics.Param.ITEM_NAME, p.value);
					params.putDouble(FirebaseAnalytics.Param.PRICE, p.getTotalPrice());
					params.putLong(FirebaseAnalytics.Param.QUANTITY, p.quantita);
					// VALUE carries the number of chosen additions, not a money amount.
					params.putDouble(FirebaseAnalytics.Param.VALUE, p.variazioni.size());
					mFirebaseAnalytics.logEvent("add_to_cart", params);

					finish();
				}
			}
		});
	}

	/**
	 * Every colour comes from a colour string in Utility.mem() parsed by Color.parseColor, which
	 * throws IllegalArgumentException on a string it cannot parse.
	 */
	private void customizzami() {

		// Status bar colouring needs API 21 or later; the action bar is coloured on all versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(Color.parseColor(Utility.mem().ColorTabBar));
		}

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Utility.mem().ColorTabBar)));
		((Button)findViewById(R.id.bttModificaIngredienti)).setTextColor(Color.parseColor(Utility.mem().ColorBg));
		((Button)findViewById(R.id.bttModificaIngredienti)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);

		((Button)findViewById(R.id.bttAddToOrder)).setTextColor(Color.parseColor(Utility.mem().ColorBg));
		((Button)findViewById(R.id.bttAddToOrder)).getBackground().setColorFilter(Color.parseColor(Utility.mem().ColorBgBtn), PorterDuff.Mode.MULTIPLY);
		((TextView)findViewById(R.id.txtTitle)).setTextColor(Color.parseColor(Utility.mem().ColorText));
		((TextView)findViewById(R.id.txtDescr)).setTextColor(Color.parseColor(Utility.mem().ColorText));
		((TextView)findViewById(R.id.txtPrice)).setTextColor(Color.parseColor(Utility.mem().ColorPrice));

		// The add button reads AGGIUNGIORDINE for an empty or "APP" menu type or when the LIDO or
		// BUSINESS module is active, and AGGIUNGIAPPUNTI otherwise.
		if(Utility.mem().currentTipoMenu.equals("")||Utility.mem().currentTipoMenu.equals("APP")||CityGram.getModulo("LIDO")||CityGram.getModulo("BUSINESS")) {
			((Button)findViewById(R.id.bttAddToOrder)).setText(Utility.mem().getLbl("AGGIUNGIORDINE"));
		} else {
			((Button)findViewById(R.id.bttAddToOrder)).setText(Utility.mem().getLbl("AGGIUNGIAPPUNTI"));
		}

		Custom c = new Custom();
		c.setFontText((TextView)findViewById(R.id.txtTitle),true,26);
		c.setFontText((TextView)findViewById(R.id.txtPrice),false,22);
		c.setFontText((TextView)findViewById(R.id.txtPop),false,22);
		((TextView)findViewById(R.id.txtPop)).setTextColor(Utility.mem().ma.getResources().getColor(R.color.pop));

		c.setFontButton((Button)findViewById(R.id.bttAddToOrder),true,22,true);
		c.setFontButton((Button)findViewById(R.id.bttModificaIngredienti),true,16,true);

		// In fullscreen detail mode the action bar is hidden after it has been coloured.
		if (c.isDetailFullscreen()) {
			getSupportActionBar().hide();
		}

		c.customCoverDetail((ImageView) findViewById(R.id.imgCover));

	}

	// shows the quantity and the total price
	private void calcolaPrezzo() {
		TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
		TextView txtQuant = (TextView) findViewById(R.id.txtQuant);
		int qta = p.quantita;

		// A quantity of 0 means the buttons were never used, so the minimum is displayed instead.
		if (qta==0) {
			qta=p.MinOrdinabile;
			txtQuant.setText(""+p.MinOrdinabile);
		} else {
			txtQuant.setText(""+p.quantita);
		}
		// A unit of "N" shows the price alone; any other unit is written before the price,
		// followed by a comma.
		if (p.UnitMisQta.equals("N")) {
			txtPrice.setText(Utility.getPriceFormat(p.getTotalPrice()));
		} else {
			txtPrice.setText(p.UnitMisQta+", "+Utility.getPriceFormat(p.getTotalPrice()));
		}

		if(p.RichiedePesata.equals("1")) {
			txtPrice.setText(txtPrice.getText() + "*");
		}
	}
}
