/*
 * Holds fixed, built-in app data: two language versions of a promoted-app list that use bundled
 * images, a list of package-name prefixes, and a list of full package names that getGoodApps also
 * returns as a List. Nothing is computed or loaded here. Every value is a literal or a generated
 * resource id. All four arrays are public, static and non-final, so they live as long as the
 * process and any caller can replace the arrays or change their elements.
 */
package net.weltevia.kidsworld.data;

import java.util.Arrays;
import java.util.List;

import net.weltevia.kidsworld.R;

public class ListsEmbedded {
	/**
	 * Russian promotion set. Each entry uses the drawable constructor of PromotedApp, so
	 * isDrawable is true, isAd is false and pic is not set. Its first and third entries have the
	 * same packages and images as the second and third entries of PROMO_APPS_EN, with their own
	 * Russian titles and descriptions.
	 */
	public static PromotedApp PROMO_APPS_RU[] = {				
				new PromotedApp("Animal Puzzle - пазлы",
						"de.eiswuxe.puzzle", R.drawable.anipuzzle_big,
						"Простые пазлы с животным для малышей\nПрекрасная графика, звуки и удобный для детских пальчиков интерфейс"),
				new PromotedApp("Азбука",
						"com.whisperarts.alphabet", R.drawable.azbuka_big,
						"Азбука для детей. Учим алфавит весело. Обучающая игра-азбука для изучения русского алфавита. Учите русский алфавит вместе с детьми. "),
				new PromotedApp("Стирайка",
						"air.com.inspiritgames.wipeitfree", R.drawable.stiraika_big,
						"Стерев каждую картику ребенок видит написание и слышит название животного.\nОбучающая, развивающая игра. Для детей от одного года.")
	};
	
	/**
	 * English set of the same shape. Its first entry, com.mds.kidsapps.alphakids with the atoz
	 * image, stands where the Russian set has the alphabet app. The puzzle and wipe entries reuse
	 * the Russian set's drawables with English text.
	 */
	public static PromotedApp PROMO_APPS_EN[] = {
		new PromotedApp("A to Z for Kids",
				"com.mds.kidsapps.alphakids", R.drawable.atoz,
				"Entertaining & interactive application for kids motivating them to learn the basics of alphabets from A to Z"),	
		new PromotedApp("Animal Puzzle For Toddlers",
						"de.eiswuxe.puzzle", R.drawable.anipuzzle_big,
						"Fun and easy-to-learn puzzle app suited for children from ages 1-6\nDifficulty level increases with each puzzle"),
		new PromotedApp("Wipe It",
						"air.com.inspiritgames.wipeitfree", R.drawable.stiraika_big,
						"In this funny animal learning game, children can \"paint\" colorful animal\npictures by sliding their fingers over one-color contour images.")
	};
	
	/**
	 * Entries ending in a dot name a package namespace rather than a single app. For example,
	 * com.whisperarts. covers both com.whisperarts.alphabet from the Russian promotion set and
	 * com.whisperarts.tales.repka from GOOD_APPS.
	 */
	public static String COMPANIES[] = {
		"com.kidoteca." ,
		"com.whisperarts.", 
		"air.com.pepiplay.", "com.foundreams.", "com.intellijoy.", 		
		"zok.android.", "com.appquiz.", "com.flexymind.", "com.orionsmason.", "co.romesoft.toddlers.",
		"ru.littlebeetle.", "air.ru.econ.goodcompany.", "ru.econ.russianforkids", "com.eerylab.", "com.arent.",
		"com.tistory.", "com.cyberpups."
	};
	
	/**
	 * Full package names, so close variants such as air.com.inspiritgames.wipeit and
	 * air.com.inspiritgames.wipeitfree, or de.eiswuxe.puzzle and de.eiswuxe.puzzle_full, are
	 * separate entries. Two promoted packages, de.eiswuxe.puzzle and
	 * air.com.inspiritgames.wipeitfree, are also listed here.
	 */
	public static String GOOD_APPS[] = {
			"air.AzbukaC", "air.ProgulkaC","lexu.me.childstudy2_lite", "lexu.me.childstudy_lite", "sgolovanov.childrenpiramid",
			"com.pubcolor.masha","com.ls.smartspeller.rus",
			"com.rovio.angrybirds","com.mediocre.sprinklefree","com.mediocre.sprinklejunior","com.ls.memory",
			"com.socialin.android.game.kidgame","air.com.inspiritgames.wipeitfree","com.freeridedev.android.funnydotsabcru",
			"com.pubcolor.luntik","com.ls.fifteen",
			"de.eiswuxe.animalfunpuzzle","com.remarkable.whatsdifferent","com.britekids.vixesru","com.mafooly.animalpuzzlefortolddlers",
			"enysoft.baby.paint","de.eiswuxe.puzzle_full","de.eiswuxe.dinoworld","com.remarkable.pairupfree",
			"de.eiswuxe.musicschoolfortoddlers",
			"com.learningprofessions","com.ilmasoft.kidsiqru1","com.anjlab.beanstory","com.tribeplay.drpandakindergartenfree",
			"com.soundtouch.lite","sunny_day.kids_piano_lite","enysoft.baby.animal","com.razmobi.apps.puzzlesfortoddlerslite",
			"com.teachersparadise.babyanimalscoloringbook","com.bestcoolfungames.antsmasher","com.freeridedev.android.abcbubbles_ru",
			"com.dokdoapps.mybabybubblesgame","com.rovio.angrybirdsrio","co.romesoft.toddlers.puzzle.truck","co.romesoft.toddlers.puzzle.fish",
			"com.teachersparadise.oceanjigsawpuzzlesforkids","com.halfbrick.fruitninjafree","com.teachersparadise.carsntruckscoloringbook",
			"com.jcbsystems.puzzle5","kidgames.learn.draw","com.rollersoft.russianabc_full","com.underwater.lilcar",
			"gr.blogspot.feasyapps.animalsforkids","com.abyrvalg.gofun","com.fingersoft.hillclimb","com.pers.animals",
			"com.antigen.digits","quiz.app001.kids.animals","se.appfamily.dinoadventure","com.axl.runsantarun","com.spilgames.saracookingclasslite",
			"com.sword.game.bubble","com.beiz.lolasmathlite","com.pubcolor.paint","ru.familion.childsongs4","com.app.magicbooks.AOTREDRRJVZAQLESG",
			"org.msq.babygames","ru.burt.apps.coloringbook","kids.puzzle.app010.children.drawings.game","appinventor.ai_planshetka_com.MosaicChildren",
			"com.underwater.kidsballoon","com.eerylab.kidslovepuzzles","com.ls.shaper","com.picsart.kids","com.dokdoapps.mybabyballoongame",
			"de.eiswuxe.puzzle","com.kauf.talking.baum.TalkingBabsyBaby","air.MashaiMadvedpesenki","gamestudio972.bunny",
			"com.acrodea.crayonphysics","com.whisperarts.tales.repka","com.softmetal.gofishing","com.herocraft.game.smeshariki.lite",
			"com.hg.dynamitefishing","com.dokdoapps.mybabypiano","com.stormcellar.rlgl","com.unshuus.games.kidsmemo",
			"com.appquiz.baby.ballons","com.jcbsystems.puzzle4","ru.familion.littlegenius","com.tiendaitunes.babypuzzleiiifree","com.jcbsystems.puzzle2","com.svoyt.voytpaintfree",
			"com.krassoft.lib_fbs_luskmi.AOTSXDYYOGJAHOQXG","com.robotifun.smart.baby.LITE",
			"com.alexejik.cars","com.szwarcsoft.kidslearncolors","kids.puzzle.app024.kidspuzzle.zoo","com.kidzoo.ws",
			"com.appmk.magazine.AOTMSEAHBQOKZPZX","com.mimoteo.feedpio","com.moarnsters.kitty","co.romesoft.toddlers.bubbles",
			"com.disney.WMWLite","ua.com.mitim.audiotales","com.zeptolab.monsters.free.google","enysoft.baby.number",
			"ru.familion.shaper","com.developandroid.android.animals","com.app.magicbooks.AOTREDUJWNLATDRJO",
			"com.disney.WMW","ljh01.kids.paint.english","com.doodlejoy.studio.kidsdoojoy","com.hg.cloudsandsheepfree",
			"com.vedox.socks","com.mcpeppergames.games.amazinganimalpuzzlelite","com.appmk.magazine.AOTMSEDLEEZODSOM","souvey.musical",
			"dk.spatifo.dublo","kidgames.christmas.pack","com.altarsoft.smartballs","shadowlite.reznic.net","com.fridgecatsw.atp.animals",
			"org.microemu.android.com.planarsoft.mobile.train.InitFree","com.dokdoapps.mybabyphone","com.akdevelopment.ref.skazkirus.free",
			"com.xidea.KidMusicalToys","com.lego.bricksmore","com.bengigi.noogranuts","ru.familion.childsongs3","com.teamlava.bubble",
			"com.lily.times.cat1.all","dhk.com.codnes","com.kylinworks.AirShooter","com.feasy.app.memory.Fruits","com.lazydroid.kidsmath",
			"com.jcbsystems.animalmatch","kidgames.christmas.dress","com.ls.coloropedia.ru.demo","com.appfamily.PegPuzzle2","com.gamestar.pianoperfect",
			"com.shamrockgames.seabirds","com.ogien.trainsim","com.talking.friends.cat1.all","air.Memoryair","talking.mouse_lite.rob",
			"com.sunfremont.qcat.animal.lite","com.kauf.talking.baum.TalkingJamesSquirrel","air.com.inspiritgames.wipeit","ynqgas.mqbgseos",
			"dmtsoft.kids.animals","com.herocraft.game.yumsters","com.Obreey.MommyHurriesHomeAseries","se.appfamily.pegpuzzle3free","com.miyaware.neon",
			"com.fla.puzzle.masha_and_bear","ru.familion.skazki"
	};
	
	/**
	 * Arrays.asList gives a fixed-size view backed by GOOD_APPS. set writes through to the array,
	 * while add and remove throw UnsupportedOperationException. A new view is made on each call,
	 * so reassigning GOOD_APPS later does not change views already returned.
	 */
	public static List<String> getGoodApps(){
		return Arrays.asList(GOOD_APPS);
	}
}
