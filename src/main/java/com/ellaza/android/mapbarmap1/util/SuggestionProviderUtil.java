/*
 * Stores and reads rows of one content-provider table at
 * SuggestionProviderConfigs.Suggestion.CONTENT_URI, keeping kinds of rows apart by the mark
 * column. saveCity fills a two-level city list once, as mark 2 rows: each top row has parentflag
 * -1, and each child row has its parent's _id in parentflag. The query methods build SQL selection
 * strings with single quotes doubled, and they walk cursors from the last row back to the first.
 * insertSuggestion and deleteSuggestion keep one row per keyword and mark, with num counting
 * repeat inserts, and the RsfObject methods keep mark 12 rows keyed by title in location. The city
 * and keyword queries catch exceptions and close cursors in finally, but the RsfObject methods do
 * neither.
 */
package com.ellaza.android.mapbarmap1.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ellaza.android.mapbarmap1.pojo.CityInfo;
import com.ellaza.android.mapbarmap1.pojo.MTermDataInfo;
import com.ellaza.android.mapbarmap1.pojo.RsfObject;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 搜索记录
 */
public class SuggestionProviderUtil {

	/**
	 * Fills the city table on a new background thread and returns at once, so callers cannot tell
	 * when the rows are ready; the steps run as a check, then a parse, then inserts.
	 */
	public static void saveCity(final Context context) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// This gives the worker thread a Looper, so code run on it that creates a Handler
				// does not throw.
				Looper.prepare();
				// Any exception in the steps below is swallowed by the empty catch, so a failed
				// import leaves whatever rows were inserted before it.
				try {
					String data = "|$#|33|33|1|2|1,省份名称|1,城市名称|全国|全国@bakmeamn,fmlnmeg|北京市|北京市@bbkfhbna,fhhanhk|上海市|上海市@bebnnknm,fbebllf|天津市|天津市@bbleamne,fhbnkga|重庆市|重庆市@bakmelbf,ehmelnn|安徽省|合肥市@bblegeba,fbgklbn;芜湖市@bbgfkeef,fbfffhg;黄山市@bbgfaghm,ehlbnmn;安庆市@bblambgb,famelbl;蚌埠市@bblfmfbe,fehfmfl;亳州市@bbmllgkb,ffgkhkg;巢湖市@bblgmhnl,fbkaabe;池州市@bblngeen,fakkfla;滁州市@bbgfbbng,fefakeb;阜阳市@bbmgeggb,fehafah;淮北市@bbklgnhk,ffhnmkg;六安市@bbkmalmm,fblmlfl;马鞍山市@bbgnhnnf,fblakbl;宿州市@bbkhglfa,ffkfhba;铜陵市@bbllgknb,fahbekg;宣城市@bbglmfmf,fahnehh;淮南市@bbkhnhkh,fekffak|福建省|福州市@bbhehbga,ekallbf;莆田市@bbhaalml,emnfgkm;南平市@bbgblege,ekknngb;厦门市@bbgbbbbk,ennglng;泉州市@bbgmghfg,enhbaha;漳州市@bblkmelk,enmbela;三明市@bblkfabl,ekekmga;龙岩市@bblafanl,emahlbm;宁德市@bbhmfkhh,ekkmmff|甘肃省|兰州市@bafgfbll,fkakblb;酒泉市@hgmbegf,fhlnffb;嘉峪关市@hgelegl,fhlhheb;张掖市@baanmmeh,fghfmnm;天水市@bamleakh,fnmgefk;白银市@banblgfn,fkmnlae;定西市@bankebhm,fmmgbge;甘南藏族自治州@baehahlm,fnhgnnh;金昌市@baebhblm,fgmbagk;临夏回族自治州@bafebaff,fmmhmfl;陇南市@banhelea,fffghlm;平凉市@bakkgbhe,fmmnbef;庆阳市@balkflmn,fmlfemh;武威市@baekfegk,flhelgb|广东省|广州市@bbfemhaf,efbfbme;清远市@bbfamalm,efkgnem;韶关市@bbfkaeam,engbbfm;河源市@bbnkgklg,eflfheb;梅州市@bbkahmfh,enehbeg;潮州市@bbkkbgka,efkmhnm;汕头市@bbkkgema,effknfl;揭阳市@bbkfmmkh,efmmaea;汕尾市@bbmfmfah,eellekf;惠州市@bbnnakhf,efagfbh;东莞市@bbflnheg,efanlnh;深圳市@bbnalhgh,eemmbee;珠海市@bbfmlbff,eeelnkm;中山市@bbfflfmb,eememhb;江门市@bbfbbnen,eemhkkf;佛山市@bbfahlgm,efaehkf;肇庆市@bbenkhbm,efalhln;云浮市@bbeaflfa,eehbfgm;阳江市@bbeaabfg,ebgmfal;茂名市@bbaggaae,ebkkmkb;湛江市@bbafmmaa,ebelfbl|广西壮族自治区|南宁市@bagfkeml,eegbhah;桂林市@bbaegmka,emelkmn;百色市@bakkbnne,efghhnh;玉林市@bbabmnan,eekennf;钦州市@bagkeakg,ebhklee;北海市@bahbefeh,ebnmflk;梧州市@bbbfaage,efnlgme;柳州市@bahnbagl,enfegbe;河池市@bagamgna,enkhghe;防城港市@bagfnanb,ebkbmmh;贺州市@bbbmnkng,ennbkmf;来宾市@bahefamk,eflfnnn;崇左市@balfkkng,eefgmhe;贵港市@bahkaabh,efahfef|贵州省|贵阳市@baklalgk,ekmlhne;六盘水市@bangmhnh,ekmgnlf;遵义市@bakhefma,elkhfel;安顺市@bamhfnab,ekenmke;毕节地区@bamegahe,elfahnl;黔东南苗族侗族自治州@balhlnmg,ekmgkha;黔南布依族苗族自治州@balmbeff,ekelakm;黔西南布依族苗族自治州@banghknm,emahfbe;铜仁地区@bahbggmb,elleffn|海南省|海口市@bbafefhg,eaaffne;三亚市@bahmalbm,bgemnbn;琼海市@bbankbge,bhenggn;白沙黎族自治县@bahnnlen,bheekgm;保亭黎族苗族自治县@bahkhgme,bgknaln;昌江黎族自治县@bahamaea,bhekblg;澄迈县@bbaaaegh,bhlnafl;儋州市@bahmlkgf,bhmefen;东方市@bagkngem,bhahlen;乐东黎族自治县@bahblakm,bglnghb;定安县@bbafenbf,bhkhhaf;临高县@bahkgmkf,bhhbmmh;陵水黎族自治县@bbaaffek,bgmalmg;琼中黎族苗族自治县@bahgfnfb,bhafmaf;屯昌县@bbaahhbk,bhfmffn;万宁市@bbaflnlg,bglhefm;文昌市@bbalhffa,bhmnmbe;五指山市@bahmbegm,bgllkhf;西沙群岛@bbbknhlk,bkmambh;中沙群岛的岛礁及其海域@bbnnalnh,bmhfkea;南沙群岛@bblfalkn,bakklgh|河北省|石家庄市@bbnmaglf,fganebm;张家口市@bbnggnhh,nalhbef;承德市@bblhfebb,nahlnae;秦皇岛市@bbhmggbe,fhhfhlg;唐山市@bbgblnek,fhkehef;廊坊市@bbkkhahb,fhmbgbe;保定市@bbmngnme,fggklbe;沧州市@bbkgmnhk,fgfelle;衡水市@bbmkgmhh,fllfngn;邢台市@bbnngemg,flambga;邯郸市@bbnnlbfk,fkmhffb|河南省|郑州市@bbfknbfb,fnlmlhn;三门峡市@bbbbhnkf,fnllgla;洛阳市@bbennlhh,fnkblel;焦作市@bbfefana,fmeehan;新乡市@bbfglege,fmeheaa;鹤壁市@bbneghnf,fmlngkm;安阳市@bbnfnkbn,fkahmkb;濮阳市@bbmanhmg,fmlmehb;开封市@bbnfnafn,fnlhfml;商丘市@bbmkegkf,fnnfknf;许昌市@bbfgbgmg,fnaegmh;漯河市@bbnabaha,ffmgehh;平顶山市@bbfehmnn,fflneml;南阳市@bbemekbg,ffaafnb;信阳市@bbnalalh,febfake;周口市@bbnknbga,ffkemae;驻马店市@bbnaemeg,fehlleh;济源市@bbemgmaf,fmahngf|黑龙江省|哈尔滨市@bekknnme,nmlneba;齐齐哈尔市@befhkfkg,nlfnnlb;黑河市@belnghne,maenehe;大庆市@bemaemag,nkmhblg;鹤岗市@bfaekhml,nlfelhh;佳木斯市@bfafmbna,nkgakae;牡丹江市@behkbgnb,nnmgeen;双鸭山市@bfbbmnme,nkkfggf;大兴安岭地区@benehkak,mbhgmkl;伊春市@beggghfe,nllefnl;鸡西市@bfahknhk,nmehfkk;七台河市@bfbaamnm,nmllaan;绥化市@bekhghka,nkkflme|湖北省|武汉市@bbnelfkl,famgfgm;十堰市@bballamn,feknnal;襄阳市@bbebmman,fealnfm;荆门市@bbeebbfn,fbafgam;孝感市@bbfhbahk,fahelfb;黄石市@bbmafeke,faeablg;咸宁市@bbnfegge,ehgfnbb;荆州市@bbeefkbf,fafenng;宜昌市@bbbfbmkl,falahmf;随州市@bbffknen,fblefmh;鄂州市@bbnggbel,fanabaa;黄冈市@bbngggga,fanmebe;恩施土家族苗族自治州@bahngaem,faegfhb;仙桃市@bbfnngnl,fafkngk;天门市@bbfbkahn,fakmfem;神农架林区@bbaklamf,fblnkgm;潜江市@bbeghaag,fanbgfl|湖南省|长沙市@bbehlgbb,egbhlnk;张家界市@bbanlnhl,ehbealn;常德市@bbbkgmnl,ehabghf;益阳市@bbefmnla,egmgahh;岳阳市@bbfbelgb,ehfleln;株洲市@bbfbfhkk,elgfmfb;湘潭市@bbehbmal,elgnneb;衡阳市@bbemgblg,ekhaaln;郴州市@bbfaeekn,emgalem;永州市@bbbmhkag,eknmenl;邵阳市@bbbnlenl,elenblk;怀化市@bahhlaag,elmmabg;娄底市@bbbhhlne,ellfllk;湘西土家族苗族自治州@bahlfkkk,egfbeng|吉林省|长春市@bemfagfb,nfggnfa;延边朝鲜族自治州@behmakla,nehanna;白城市@beegfmmg,nmkbmha;松原市@bengfnme,nmbmane;吉林市@bekmkblm,nfgnhgf;四平市@benfnfge,nfbkfne;辽源市@bembnaem,nehaakg;通化市@bemhffhh,nblekah;白山市@beknflma,nbhflma|江苏省|南京市@bbglhbeg,feakanm;徐州市@bblbgmgl,fnekban;连云港市@bbhblnhh,fnmhhef;盐城市@beabffba,fffgfgl;泰州市@bbhhbabl,fenhnhe;镇江市@bbhnnfek,feeakba;南通市@beagglfa,fbhgegg;常州市@bbhhmalb,fblgfmf;无锡市@beaehgnh,fbmklnk;苏州市@beakbkne,fbfanab;淮安市@bbhafbgm,ffmhhfm;宿迁市@bbgehmah,ffhmmbe;扬州市@bbhnfkem,fefhbbl|江西省|南昌市@bbmghlfe,egklnbl;九江市@bbkabgah,ehlalme;景德镇市@bbleagaa,ehehabk;上饶市@bblhkggl,egnkffh;鹰潭市@bblaffgf,egenagl;宜春市@bbnflene,ellhmna;萍乡市@bbfgnmnb,elkelhn;赣州市@bbnhfmbn,emgmlaa;吉安市@bbnhknfl,elbefkf;抚州市@bbkfngak,egaaeee;新余市@bbnhfefa,elgbeeg|辽宁省|沈阳市@befnemll,nbgafgn;朝阳市@beanngmk,nbmlmkl;阜新市@bebknlfh,neaagel;铁岭市@befgfkmn,neegnal;抚顺市@befhblhf,nbglelh;本溪市@beflkahl,nbehean;辽阳市@befbllea,nbeknfe;鞍山市@beehghnm,nbbakke;丹东市@benflhbe,nabemfk;大连市@bebkbaaa,fghbfbh;营口市@beeeehle,nakkmem;盘锦市@beeakffh,nbbbhgf;锦州市@bebbffmn,nbbeemk;葫芦岛市@beagfbgb,nalahmf|内蒙古自治区|呼和浩特市@bbbkkehf,nagbmal;包头市@bahgfnmn,nakmkeb;乌海市@bakgebbm,fhklbae;赤峰市@bbghnmnn,neelbbe;通辽市@beeekfhg,nfkblef;呼伦贝尔市@bbhlmahl,nhebmfn;兴安盟@beeakmgn,nkakhke;鄂尔多斯市@bahhhlka,fhgbngg;锡林郭勒盟@bbkagmgg,nfhnmbl;阿拉善盟@bamkhabg,fggnbea;巴彦淖尔市@balnanng,nalmfka;乌兰察布市@bbfbalbb,nbaffmn|宁夏回族自治区|银川市@bakelamk,fgnkkmn;石嘴山市@bakflaaf,fhablhm;固原市@bakegfag,fkaakfk;中卫市@bambgmna,flmbmnh;吴忠市@bakbhhag,flhgbeg|青海省|西宁市@bablgmaf,fkkaglf;果洛藏族自治州@baaennnb,fnnlbkg;海北藏族自治州@baaghhlh,fkhmkbf;海东地区@baebafbm,fkmabnm;海南藏族自治州@baakblnl,fkelfme;海西蒙古族藏族自治州@hlfklgl,flflehm;黄南藏族自治州@baeabklg,fmmbmkf;玉树藏族自治州@hlaaggl,ffaaema|山东省|济南市@bbkhghma,fkkkmbh;聊城市@bbmhlhkn,fknmkhm;烟台市@bebflgbg,flmfelb;威海市@beebbfha,flmbekh;青岛市@beafllbn,fkakmgk;泰安市@bblbekhl,fkbggba;莱芜市@bblkkbbg,fkeanhe;济宁市@bbkmgeah,fmnbnhk;菏泽市@bbmngfaf,fmenhfm;临沂市@bbgfnklh,fmamall;德州市@bbkehkmh,flnnhhm;淄博市@bbgamlhl,fklhbab;潍坊市@bbhbamfm,fklaekl;日照市@bbhnhbmn,fmnaegb;东营市@bbgmlkae,flnmkne;滨州市@bbgaaamk,flfgkke;枣庄市@bblmmfab,fngmfnk|山西省|太原市@bbemknnh,flglfnn;大同市@bbfegggf,naahalh;朔州市@bbenehga,fhffban;阳泉市@bbfmkaaf,flgkfhk;长治市@bbfbaalm,fkbghle;晋城市@bbegnfge,fmnhkkk;忻州市@bbelfael,fgnalkb;晋中市@bbelnbkn,flkhffe;临汾市@bbbmbghh,fkagamn;运城市@bbahhbea,fmafegh;吕梁市@bbbbnbml,flmeaaf|陕西省|西安市@baghfhmn,fnekknk;咸阳市@baglanlh,fnffalk;渭南市@bahmanba,fnmaang;延安市@bahngkeg,fkmhmef;宝鸡市@baleamme,fnfkbhl;汉中市@balaemhg,ffalhfg;铜川市@baghnann,fnghlge;榆林市@bahlelgb,fgegngl;商洛市@bahhfkfa,ffgknme;安康市@bahaefme,fekglln|四川省|成都市@banakenl,fakkahf;广元市@bamgeeah,fenfmbf;绵阳市@banlfgnl,fbnkkgg;德阳市@banfhnhh,fbbeghe;南充市@bakalgnf,falhhbf;广安市@bakkfhnm,fanlaml;遂宁市@bammgakl,famahhb;内江市@bamanhkb,ehmgmak;乐山市@baflmkaa,ehmklak;宜宾市@bankfhhl,eglmhkb;自贡市@banllmkn,ehfnbgm;泸州市@bamnnahf,egghbge;攀枝花市@bablblgk,ekmgnll;巴中市@baklmmgk,fbgmlkn;达州市@balnlgek,fbebamg;资阳市@bankfhln,fabemke;眉山市@bafgnknk,faalgef;雅安市@bafaabhn,ehhgmba;甘孜藏族自治州@babhkegg,faamema;凉山彝族自治州@baeekfnf,elghaaa;阿坝藏族羌族自治州@baeeeamm,fbhabaa|特别行政区|香港特别行政区@bbnbkkla,eeehfll;澳门特别行政区@bbfmnfga,eebhlme|西藏自治区|拉萨市@hbbfnml,ehkmbnm;阿里地区@gbbmlnf,fafeenk;昌都地区@hlbllkl,fbbflnh;林芝地区@hnfmhfk,ehkmhlf;日喀则地区@ggglhgg,eheknhe;山南地区@hbllaaa,eheflhf;那曲地区@heamkhb,fbnlkkm|新疆维吾尔自治区|乌鲁木齐市@glkbflh,nfgemfa;昌吉回族自治州@glfamhm,nnaabfm;克拉玛依市@gnglnne,nmmhggm;吐鲁番地区@ghblhbg,nehnmbf;哈密地区@hfmbmng,negfeen;石河子市@gkanbff,nnfaafn;伊犁哈萨克自治州@gbfefke,nfhbkka;巴音郭楞蒙古自治州@gkbmeme,nblknab;和田地区@lhhengn,flbahbf;阿勒泰地区@ggbfmbk,nlgnlnf;塔城地区@gehgbfn,nklnmhb;阿克苏地区@gaelbhm,nbbkhkg;博尔塔拉蒙古自治州@geakkbg,nnghegg;克孜勒苏柯尔克孜自治州@lkblblk,fhlbfbn;喀什地区@lmhghef,fhnkgbm;图木舒克市@lhakkmh,fhgkfkg;阿拉尔市@gbegnmb,namnffe;五家渠市@glmmlge,nnblkke|云南省|昆明市@baelbanf,emankhb;曲靖市@baflhmgk,emmafek;玉溪市@baemnfbl,enfnhmf;丽江市@baaeeneg,ekggabh;普洱市@baahlmeb,eelgbgl;临沧市@baaaglml,efggbnl;德宏傣族景颇族自治州@hgmgngg,ennfmnk;怒江傈僳族自治州@hggmlkl,emgnghh;迪庆藏族自治州@hhlamfm,elgekeh;楚雄彝族自治州@babmnkfm,emafkkk;昭通市@baflbnnm,elffegn;大理白族自治州@baaeeene,emmhfen;红河哈尼族彝族自治州@bafflegb,effkhkf;保山市@hhbkaha,embbmag;文山壮族苗族自治州@baneflff,efflhke;西双版纳傣族自治州@baalhkee,eeabaeh|浙江省|杭州市@beabmanl,faelmfk;绍兴市@beamllml,faaaffg;宁波市@bebmnmka,ehglkkg;湖州市@beaahmgb,fagkhnm;嘉兴市@bealmegn,falkkbf;金华市@bbhknhfl,ehbanke;丽水市@bbhhfmnb,egnnmkf;温州市@beakhmfn,elhhgea;台州市@bebneeng,egkkfbl;舟山市@beebalaf,faabhbe;衢州市@bbgglkfa,eghmnnm|#$|";
					// With a null keyword, getCitys queries "mark = 2 AND parentflag = -1" and
					// returns null only when no top rows exist, so seeding happens only on an
					// empty city table.
					Vector<CityInfo> vCityInfo = getCitys(context, null, 2, -1, 1);
					// 已保存过城市列表则不再重复插入
					if (vCityInfo != null) {
						// The thread ends here when the city rows already exist.
						return;
					}
					Vector<MTermDataInfo> vMTermDataInfo = null;
					// DataAnalyze.getCityList turns the literal into entries; each entry's name
					// becomes a top row, and each item of its values becomes one child row.
					vMTermDataInfo = DataAnalyze.getCityList(data);
					MTermDataInfo mTermDataInfo = null;
					String[] values = null;
					Log.d("data", data + "");
					String[] first = null;
					if (vMTermDataInfo != null) {
						int size = vMTermDataInfo.size();
						
						// Stores the number of top entries under province_size in the default
						// preferences before any rows are inserted.
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("province_size", size);
						editor.commit();
						Log.e("cityactivity", "size = " + size);
						int parentID = 0;
						for (int i = 0; i < size; i++) {
							
							mTermDataInfo = vMTermDataInfo.elementAt(i);
							// Top rows get parentflag -1 and a null location, which is what
							// getParentID and the parentflag = -1 queries select on.
							insertCity(context, mTermDataInfo.name, 2, -1, null);
							// Reads back the new row's _id, because insertCity does not return it,
							// and children need it as their parentflag; if the lookup finds
							// nothing, it gives -1.
							parentID = SuggestionProviderUtil.getParentID(context, mTermDataInfo.name, 2);
							values = mTermDataInfo.values;
							if (values != null) {
								for (int j = 0, len = values.length; j < len; j++) {
									// Splits on '@' into the city name and its location; an item
									// with no '@' makes first[1] throw, and the catch then ends
									// the whole import.
									first = values[j].split("\\@");
									SuggestionProviderUtil.insertCity(context, first[0], 2, parentID, first[1]);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Returns CityInfo objects for all rows of the given mark, optionally filtered by a substring
	 * of keyword. The list is empty, never null, when nothing matches or the query fails.
	 */
	public static ArrayList<CityInfo> getCityList(Context context, String keyword, int flag) {

		// Quotes in keyword are doubled so it stays one SQL literal, for example O'Hare becomes
		// '%O''Hare%'. The % and _ characters in keyword are not escaped, so they act as LIKE
		// wildcards.
		String where = "mark = " + flag;
		if (keyword != null) {
			where += (" AND keyword like '%" + keyword.replace("'", "''") + "%'");
		}
		ArrayList<CityInfo> list = new ArrayList<CityInfo>();
		Cursor result = null;
		try {
			result = context.getContentResolver().query(SuggestionProviderConfigs.Suggestion.CONTENT_URI,
					SuggestionProviderConfigs.Suggestion.project, where, null, null);
			if (result != null && result.getCount() > 0) {

				// Without a sort order, walking from last to first yields the provider's default
				// order reversed.
				result.moveToLast();
				do {
					String s = result.getString(2);

					if (s != null) {
					    // The code reads column 0 as the row id, column 2 as keyword and column 4
					    // as location, so these calls depend on the order of the columns in
					    // project.
					    CityInfo cityInfo = new CityInfo(result.getString(2),result.getInt(0),result.getString(4));
					    list.add(cityInfo);
					}
				} while (result.moveToPrevious());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result != null) {
				result.close();
			}
		}
		return list;
	}

	/**
	 * Same query and walk as getCityList, but it returns only the non-null keyword strings, in
	 * reverse cursor order; the list is empty when nothing is found.
	 */
	public static ArrayList<String> getAlls(Context context, String keyword, int flag) {

		String where = "mark = " + flag;
		if (keyword != null) {
			where += (" AND keyword like '%" + keyword.replace("'", "''") + "%'");
		}
		ArrayList<String> arrs = new ArrayList<String>();
		Cursor result = null;
		try {
			result = context.getContentResolver().query(SuggestionProviderConfigs.Suggestion.CONTENT_URI,
					SuggestionProviderConfigs.Suggestion.project, where, null, null);
			if (result != null && result.getCount() > 0) {
				int index = 0;

				result.moveToLast();
				do {
					String s = result.getString(2);

					if (s != null) {
						arrs.add(s);
						index++;
					}
				} while (result.moveToPrevious());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result != null) {
				result.close();
			}
		}
		return arrs;
	}

	// 查询父类的ID
	public static int getParentID(Context context, String keyword, int flag) {

		// Finds a top row, one with parentflag -1, whose keyword equals the argument exactly, and
		// returns column 0 of the last matching row. It returns -1 when there is no match or the
		// query throws. A null keyword drops the filter, so any top row of that mark can match.
		String where = "mark = " + flag + " AND parentflag = -1";
		if (keyword != null) {
			where += (" AND keyword = '" + keyword.replace("'", "''") + "'");
		}

		Cursor result = null;
		try {
			result = context.getContentResolver().query(SuggestionProviderConfigs.Suggestion.CONTENT_URI,
					SuggestionProviderConfigs.Suggestion.project, where, null, null);
			if (result != null && result.getCount() > 0) {
				result.moveToLast();
				return result.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result != null) {
				result.close();
			}
		}
		return -1;
	}

	/**
	 * Returns the keywords of rows under one parent, optionally filtered by substring, or null
	 * when there are none.
	 */
	public static String[] getAllCitys(Context context, String keyword, int flag, int parent) {

		String where = "mark = " + flag + " AND parentflag = " + parent;
		if (keyword != null) {
			where += (" AND keyword like '%" + keyword.replace("'", "''") + "%'");
		}
		String[] arrs = null;
		Cursor result = null;
		try {
			result = context.getContentResolver().query(SuggestionProviderConfigs.Suggestion.CONTENT_URI,
					SuggestionProviderConfigs.Suggestion.project, where, null,
					"_id DESC");
			// The array is sized to the row count, so every slot is filled. Because the sort is
			// "_id DESC", walking back from the last row lists the keywords in ascending _id
			// order.
			if (result != null && result.getCount() > 0) {
				arrs = new String[result.getCount()];
				int index = 0;

				result.moveToLast();
				do {
					arrs[index] = result.getString(2);
					index++;
				} while (result.moveToPrevious());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result != null) {
				result.close();
			}
		}
		return arrs;
	}
	/**
	 * Substring search over child rows only, since parentflag != -1 excludes top rows; it returns
	 * null on no match, with the keywords in ascending _id order.
	 */
	public static String[] searchCitys(Context context, String keyword, int flag) {

		String where = "mark = " + flag + " AND parentflag != -1";
		if (keyword != null) {
			where += (" AND keyword like '%" + keyword.replace("'", "''") + "%'");
		}
		String[] arrs = null;
		Cursor result = null;
		try {
			result = context.getContentResolver().query(SuggestionProviderConfigs.Suggestion.CONTENT_URI,
					SuggestionProviderConfigs.Suggestion.project, where, null,
					"_id DESC");
			if (result != null && result.getCount() > 0) {
				arrs = new String[result.getCount()];
				int index = 0;

				result.moveToLast();
				do {
					arrs[index] = result.getString(2);
					index++;
				} while (result.moveToPrevious());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result != null) {
				result.close();
			}
		}
		return arrs;
	}
	/**
	 * Callers must handle a null return: the Vector is created only when at least one row is
	 * found, and saveCity relies on this null.
	 */
	public static Vector<CityInfo> getCitys(Context context, String keyword, int flag, int parent, int fromWhere) {

		String where = null;
		// A non-empty keyword with fromWhere other than 0 flips the test to "parentflag !=
		// parent". For example, parent -1 and keyword "州" gives "mark = 2 AND parentflag != -1 AND
		// keyword like '%州%'", which matches child rows only. An empty keyword still adds like
		// '%%', which matches every non-null keyword.
		if (keyword == null || keyword.equals("") || fromWhere == 0) {
			where = "mark = " + flag + " AND parentflag = " + parent;
		} else {
			where = "mark = " + flag + " AND parentflag != " + parent;
		}

		if (keyword != null) {
			where += (" AND keyword like '%" + keyword.replace("'", "''") + "%'");
		}
		Vector<CityInfo> arrs = null;
		Cursor result = null;
		try {
			result = context.getContentResolver().query(SuggestionProviderConfigs.Suggestion.CONTENT_URI,
					SuggestionProviderConfigs.Suggestion.project, where, null,
					"_id DESC");
			if (result != null && result.getCount() > 0) {
				arrs = new Vector<CityInfo>();
				result.moveToLast();
				do {
				    CityInfo cityInfo = new CityInfo(result.getString(2),result.getInt(0),result.getString(4));
				    arrs.add(cityInfo);
				} while (result.moveToPrevious());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result != null) {
				result.close();
			}
		}
		return arrs;
	}

	/**
	 * Inserts one row with num fixed at 1, without checking for an existing row with the same
	 * keyword, so calling it twice stores duplicates.
	 */
	public static void insertCity(Context context, String keyword, int flag, int parent, String location) {

		ContentValues cont = new ContentValues();
		cont.put("mark", flag);
		cont.put("keyword", keyword);
		cont.put("num", 1);
		cont.put("location", location);
		cont.put("parentflag", parent);
		context.getContentResolver().insert(SuggestionProviderConfigs.Suggestion.CONTENT_URI, cont);

	}

	// 插入查询关键字
	public static void insertSuggestion(Context context, String keyword, int flag, String Location) {

		// Looks for rows of this mark whose keyword matches exactly; with a null keyword, the
		// filter is the mark alone.
		String where = "mark = " + flag;
		if (keyword != null) {
			where += (" AND keyword = '" + keyword.replace("'", "''") + "'");
		}
		
		Cursor result = null;
		try {
			result = context.getContentResolver().query(SuggestionProviderConfigs.Suggestion.CONTENT_URI,
					SuggestionProviderConfigs.Suggestion.project, where, null, null);
			if (result != null && result.getCount() > 0) {

				// Only the first matching row has its num raised by one, with an update through
				// the row URI built from its _id. For example, num 3 becomes 4.
				if (result.moveToFirst()) {
					int id = result.getInt(0);
					int num = result.getInt(3);
					ContentValues value = new ContentValues();
					value.put("num", num + 1);
					context.getContentResolver().update(Uri.withAppendedPath(
							SuggestionProviderConfigs.Suggestion.CONTENT_URI, "" + id), value, null, null);

				}
			} else {
				// A new keyword starts at num 1; parentflag is not set here, unlike insertCity.
				ContentValues cont = new ContentValues();
				cont.put("mark", flag);
				cont.put("keyword", keyword);
				cont.put("num", 1);
				cont.put("location", Location);
				context.getContentResolver().insert(SuggestionProviderConfigs.Suggestion.CONTENT_URI, cont);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result != null) {
				result.close();
			}
		}
	}
	
	// 保存RsfObject，同标题的已有记录先删除
		public static void insertRsfObject(Context context, RsfObject obj) {

			// Keeps one mark 12 row per title: matching rows are deleted, then a fresh row is
			// inserted. obj must not be null, because the insert below dereferences it. With a
			// null title, the filter stays "mark = 12", so every mark 12 row can be deleted.
			String where = "mark = 12";
			if(obj!=null&&obj.getTitle()!=null){
				where += (" AND location = '" + obj.getTitle().replace("'", "''") + "'");
			}
			Cursor result = context.getContentResolver().query(SuggestionProviderConfigs.Suggestion.CONTENT_URI,
					SuggestionProviderConfigs.Suggestion.project, where, null, null);
			if (result != null && result.getCount() > 0) {
				result.moveToLast();
				do {
					String s = result.getString(2);
					if (s != null) {
						// The delete uses the whole selection, so the first pass removes all
						// matches and later passes delete nothing. It runs only if some matching
						// row has a non-null keyword.
						context.getContentResolver().delete(SuggestionProviderConfigs.Suggestion.CONTENT_URI, where, null);
					}
				} while (result.moveToPrevious());
			}
			if (result != null) {
				result.close();
			}
			ContentValues cont = new ContentValues();
			cont.put("mark", 12);
			// The row fields carry RsfObject data: keyword holds the file name, num holds the
			// flag, and location holds the title; getAllRsfObject reads them back in the same
			// places.
			cont.put("keyword", obj.getFileName());// filename
			cont.put("num", obj.getFlag());//flag
			cont.put("location", obj.getTitle());//title
			context.getContentResolver().insert(SuggestionProviderConfigs.Suggestion.CONTENT_URI, cont);
			
		}
		
		// 更新RsfObject的标记
		public static void updateRsfObject(Context context, RsfObject obj) {

			String where = "mark = 12";
			// Sets num to obj's flag on every mark 12 row with this title. A null title widens
			// this to all mark 12 rows, and a null obj throws at getFlag.
			if(obj!=null&&obj.getTitle()!=null){
				where += (" AND location = '" + obj.getTitle().replace("'", "''") + "'");
			}
			ContentValues value = new ContentValues();
			value.put("num", obj.getFlag());
			context.getContentResolver().update(SuggestionProviderConfigs.Suggestion.CONTENT_URI, value, where, null);
		}
		
		// 删除RsfObject
		public static void deleteRsfObject(Context context, RsfObject obj) {

			String where = "mark = 12";
			// When obj is null or StringUtil.isNull reports its title as null, the selection stays
			// "mark = 12" and every such row is deleted.
			if(obj!=null&&!StringUtil.isNull(obj.getTitle())){
				where += (" AND location = '" + obj.getTitle().replace("'", "''") + "'");
			}
			context.getContentResolver().delete(SuggestionProviderConfigs.Suggestion.CONTENT_URI, where, null);
			
		}
		
		/**
		 * Rebuilds RsfObjects from mark 12 rows in reverse cursor order, skipping rows whose
		 * keyword column is null; it returns an empty list when there are none.
		 */
		public static ArrayList<RsfObject> getAllRsfObject(Context context){
			ArrayList<RsfObject> list = new ArrayList<RsfObject>();
			String where = "mark = 12";
			Cursor result = context.getContentResolver().query(SuggestionProviderConfigs.Suggestion.CONTENT_URI,
					SuggestionProviderConfigs.Suggestion.project, where, null, null);
			if (result != null && result.getCount() > 0) {
				result.moveToLast();
				do {
					String s = result.getString(2);
					if (s != null) {
						 RsfObject obj = new RsfObject();
						 obj.setFileName(s);
						 obj.setTitle(result.getString(4));
						 obj.setFlag(result.getInt(3));
						 list.add(obj);
					}
				} while (result.moveToPrevious());
			}
			if (result != null) {
				result.close();
			}
			return list;
		}

		// 删除查询记录
		public static void deleteSuggestion(Context context, String keyword, int flag, String Location) {

			// Deletes every row of this mark with exactly this keyword, and Location is not used.
			// A null keyword leaves only the mark filter, which deletes all rows of that mark.
			String where = "mark = " + flag;
			if (keyword != null) {
				where += (" AND keyword = '" + keyword.replace("'", "''") + "'");
			}
			context.getContentResolver().delete(SuggestionProviderConfigs.Suggestion.CONTENT_URI, where, null);
		}

}
