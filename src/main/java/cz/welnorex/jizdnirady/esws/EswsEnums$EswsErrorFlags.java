package cz.welnorex.jizdnirady.esws;

import java.util.Arrays;
import java.util.List;

/**
 * Priznak chyby (EswsErrorRec.eswsErrFlags, EswsDBErrorRec.eswsErrFlags)
 * Pokud maji hodnoty v nasledujich definicich "Handle", je nutne definici doplnit o hodnotu EswsFBErrorRec.errData
 * Pokud jsou hodnoty vice, vyuzita bude vzdy pouze jedna.
 */
public class EswsEnums$EswsErrorFlags {
  /**
   * Spolecneinfaceptr.handle z WSAuth eg. $2
   */
  public static final int HANDLE = 3000;
  /**
   * Puvodni pozadavek od klienta nebyl v databazi
   */
  public static final int PARTNOTFOUND = 3001;
  /**
   * Pozadavek na rezervaci nebyl proveden
   */
  public static final int NOPLACEREQUEST = 3002;
  /**
   * Misto rezervovano ale bez vytvoreni blocku z dalsiho duvodu, $2 je duvod
   */
  public static final int NOBLOCK = 3003;
  /**
   * Kod listku je spatny err data je prazdne
   */
  public static final int BADTICKETCODE = 3004;
  /**
   * Navratova operace nelze provest ,$2 je cislo chyby
   */
  public static final int BADRETURNOP = 3005;
  /**
   * Ceka na storno platby, $2 je kód platební metody
   */
  public static final int RETURNING = 3006;
  /**
   * $2 = kód systému $3 = kód refundHandlu
   */
  public static final int BADREFUNDHANDLE = 3007;
  /**
   * $2 = kód systému $3 = kód BlocHandlu $4 = kód termínu odjezdu
   */
  public static final int CANNOTRETURN = 3008;
  /**
   * $2 = kód systému $3 = kód BlocHandlu $4 = kód spoje
   */
  public static final int RESFREED = 3009;
  /**
   * $2 = seznam chybejicich objektů
   */
  public static final int MISSNAME = 3010;
  /**
   * $2 = database jméno
   */
  public static final int TARIFFNOTFOUND = 3011;
  /**
   * $2 = database jméno
   */
  public static final int MAXPASSENGERSEXCEEDED = 3012;
  /**
   * $2 = database jméno
   */
  public static final int WRONGCLASS = 3013;
  /**
   * $2 = kód systému $3 = kód blockhandlu $4 = kód místa (pokud lze udat) $5 = kód spoje (pokud lze udat)
   */
  public static final int CANNOTSELL = 3014;
  /**
   * - EswsOfferFlags má přednost před stavy
   */
  public static final int DUPLICITACTIVATION = 3016;
  /**
   * - EswsOfferFlags má přednost před stavy
   */
  public static final int EXPIREDACTIVATION = 3017;
  /**
   * - EswsOfferFlags má přednost před stavy
   */
  public static final int RESERVATIONWRONGPRICE = 3020;
  /**
   * - EswsOfferFlags má přednost před stavy
   */
  public static final int RESWRONGCURRENCY = 3021;
  /**
   * - EswsOfferFlags má přednost před stavy
   */
  public static final int RESWRONGPRICE = 3020;
  /**
   * - EswsOfferFlags má přednost před stavy
   */
  public static final int RESNOTFOUND = 3022;
  /**
   * - EswsOfferFlags má přednost před stavy
   */
  public static final int TOOMANYRES = 3023;
  /**
   * - EswsOfferFlags má přednost před stavy
   */
  public static final int OFFERTRAINMISSING = 3024;
  /**
   * - EswsOfferFlags má přednost před stavy
   */
  public static final int ANOTHERPASSONPLACE = 3025;
  /**
   * - EswsOfferFlags má přednost před stavy
   */
  public static final int OFFERPLACEMISSING = 3026;
  /**
   * err data obsahuje info o systému, kde pokus o získání nabídky selhal
   */
  public static final int TRYLATER = 3039;
  /**
   * non-existent user
   */
  public static final int INVALIDUSERID = 4000;
  /**
   * old application version
   */
  public static final int OLDAPPVERSION = 4002;
  /**
   * try later 4001
   */
  public static final int TRYLATER_4001 = 4001;
  /**
   * try later 3039
   */
  public static final int TRYLATER_3039 = 3039;
  /**
   * zakaznik nema pravo na konkretni funkcionalitu (napriklad elektronicke listky)
   */
  public static final int ACTIVECUSTOMERNOTEXISTS = 4119;
  /**
   * Chyba decimal v parametru
   */
  public static final int INVALIDINT = 4010;
  /**
   * Chyba longint  v parametru
   */
  public static final int INVALIDLONG = 4011;
  /**
   * Chyba boolean  v parametru
   */
  public static final int INVALIDBOOL = 4012;
  /**
   * Chyba dateTime v parametru
   */
  public static final int INVALIDDATETIME = 4013;
  /**
   * Chyba long enumerace v parametru
   */
  public static final int INVALIDENUM = 4014;
  /**
   * Chyba pole  v parametru
   */
  public static final int INVALIDARRAY = 4015;
  /**
   * nesedi hodnota parametru
   */
  public static final int INVALIDPARAMVALUE = 4020;
  /**
   * Kosik nebyl nalezen
   */
  public static final int BASKETNOTEXISTS = 4200;
  /**
   * Kosik nema stav, ze ktereho by bylo mozne blokovani mist
   */
  public static final int BASKETISNOTNOTPAYED = 4201;
  /**
   * Kosik nema stav, ze ktereho by mohlo dojit k exspiraci
   */
  public static final int BASKETISNOTACTIVEBLOCK = 4202;
  /**
   * Kosik nelze blokovat, urcite slo o spozdene pozadavky, chybny zaznam v databazi
   */
  public static final int BASKETWRONGPRICE = 4204;
  /**
   * Placeni nebylo zahajeno, kosik nebyl zablokovan
   */
  public static final int BASKETPAYMENTNOTSTARTED = 4205;
  /**
   * Zmena stavu kosiku ze stavu nez. BSK_NON_PAYED 4002 na BSK_PAYED
   */
  public static final int BASKETWRONGSTATEFINISHPAY = 4206;
  /**
   * Nemozna konverze ceny ci v databazi nebyla zmenena
   */
  public static final int BASKETBLOCKWRONGPRICEHANDLE = 4207;
  /**
   * Pro kod bloku (BLC_CODE)  nebyl nalezen odpovidajici zaznam v blocku
   */
  public static final int BASKETITEMNOTFOUND = 4208;
  /**
   * Nepodarilo se smazat ticket z db ticketu
   */
  public static final int BASKETTICKETNOTREMOVED = 4209;
  /**
   * Nemozno kosik zahodit, kosik neni ve stavu BSK_NON_PAYED
   */
  public static final int BASKETWRONGSTATETHROWAWAY = 4210;
  /**
   * Kosik neni neekvivalentni seznamu blocku, pri blokovani chybeli blocky
   */
  public static final int BASKETNOTTHROWNAWAY = 4211;
  /**
   * Nepodarilo se sparovat platbu s kosikem
   */
  public static final int BASKETPAYEDEJNOTFOUND = 4212;
  /**
   * Nemozno sparovat kosik s odpovidajicim zakaznikem
   */
  public static final int BASKETWRONGCUSTOMER = 4213;
  /**
   * Chyba pri startu platby,kosik je nekde ztracen
   */
  public static final int BASKETISLOST = 4214;
  /**
   * Kosik s odpovidajicim zakaznikem nemohl byt aktualizovan
   */
  public static final int BASKETCUSTOMERISNOTSET = 4215;
  /**
   * Kosik je jiného zakazníka
   */
  public static final int BASKETOTHERCUSTOMER = 4216;
  /**
   * Problem pri vlozeni n-teho kosiku
   */
  public static final int BASKETITEMNOTADDED = 4217;
  /**
   * Chyba ve volbe kosiku a itemu
   */
  public static final int BASKETITEMWRONGSTATE = 4218;
  /**
   * Neodpovida ID pozadovaneho a ID direktniho
   */
  public static final int BASKETWRONGID = 4219;
  /**
   * Nemozna platba nabidky kvuli nesedicim cizim klicum na id offeru
   */
  public static final int BASKETPAYMENTWRONGPRICEOFFERS = 4220;
  /**
   * Nemohlo dojit k vytvoří refund handlu \n kód chyby je v $2
   */
  public static final int BASKETREFUNDHANDLENOTFOUND = 4221;
  /**
   * Chybi v payload je DeviceId nebo je pouzit instalacni ID
   */
  public static final int DEVICEIDISEMPTY = 4222;
  /**
   * Train nenalezen přes lookup \n kód je v $2
   */
  public static final int TRAINNOTFOUND = 4223;
  /**
   * Pricehandle nenalezen (eshop + cr_id) \n kód je v $2 a v $3
   */
  public static final int PRICEHANDLENOTFOUNDCRWS = 4224;
  /**
   * Chybějící propojení offerid z kosíku a platební metody,\n chyba připojení k cnb db je v $2
   */
  public static final int BASKETPAYMENTCONNECTIONMISSING = 4225;
  /**
   * Price wsdl selhalo v průběhu placení \n min id je v dferr2 \n db přístup v kódu dferr4
   */
  public static final int PRICEOFFERCONNLOST = 4226;
  /**
   * Vraceni polozky kosiku jiz bylo zahajeno
   */
  public static final int BASKETITEMRETURNSTARTED = 4229;
  /**
   * Chyba pri zpracovani platby, platbu je nutno zahodit \n kod chyby dX De. \n dateTime \n kartaOk
   */
  public static final int PAYMENTERR = 4299;
  /**
   * Chyba pri zahajeni platby, kosik nebyl na CRWS zablokovan
   */
  public static final int PAYMENTSTARTERR = 4298;
  /**
   * Vstupni parametr neodpovida stavu csob zachodni platby
   */
  public static final int PAYMENTCANCELLEDORDENIED = 4300;
  /**
   * Platba probehne v poradku ale nastala chyba pri zpracovani kosiku,prace z kosikem se obnovi
   */
  public static final int PAYMENTERRBASKETRESTORED = 4301;
  /**
   * Platba probehne v poradku ale nastala chyba pri zpracovani kosiku, nepodarila se zmena ceny
   */
  public static final int PAYMENTERRBASKETCHANGED = 4302;
  /**
   * Platba probehne v poradku ale nastala chyba pri zpracovani kosiku, dedikovaní platby k ejednicce
   */
  public static final int PAYMENTERRBASKETISLOST = 4303;
  /**
   * Platba probehne v poradku ale nastala chyba pri zpracovani kosiku, nepodarilo se vytvorit osetreni vratky
   */
  public static final int PAYMENTERRRETURNED = 4304;
  /**
   * Platba probehne v poradku ale nastala chyba / k platbe nelez dohledat basket, kritická chyba systému
   */
  public static final int PAYMENTCRITICALERR = 4305;
  /**
   * misto $MissingPlaces zustalo bloknutych, kod v dbferr4
   */
  public static final int TICKETSENDERR = 4306;
  /**
   * Chyba pri kontrole pred dokoncenim platby
   */
  public static final int CHECKSTOPPAYMENTWRONGBASKET = 4307;
  /**
   * Chyba pri uspani cekanim pred dokoncenim platby
   */
  public static final int CHECKSTOPPAYMENTTRYLATER = 4308;
  /**
   * Server uz posila zpravu o zaplaceni na servery eskase a nechce nechat vstoupit do platebni metody
   */
  public static final int CHECKPAYMENTINPAYMENT = 4309;
  /**
   * Pri zahajeni platby byla cena nulova (zcela zblokovano z kreditu) a tudiz neplatba prochazi kartou
   */
  public static final int STARTPAYMENTZEROPRICE = 4310;
  /**
   * Pri zahajeni platby nemame zadne polozky v kosiku k nakupu a nemame co platit
   */
  public static final int STARTPAYMENTNOITEMS = 4311;
  /**
   * PaySec - spatne prihlasovaci udaje
   */
  public static final int PAYMENTPAYSECBADCREDENTIALS = 4320;
  /**
   * PaySec - ucet je zablokovan
   */
  public static final int PAYMENTPAYSECACCOUNTBLOCKED = 4321;
  /**
   * PaySec - transakce nebyla nalezena
   */
  public static final int PAYMENTPAYSECTRANSNOTFOUND = 4322;
  /**
   * PaySec - spatna castka
   */
  public static final int PAYMENTPAYSECBADAMOUNT = 4323;
  /**
   * PaySec - systemova chyba
   */
  public static final int PAYMENTPAYSECSYSTEMERROR = 4324;
  /**
   * PaySec - chybi id objednavky
   */
  public static final int PAYMENTPAYSECNOORDERID = 4325;
  /**
   * PaySec - obecna chyba
   */
  public static final int PAYMENTPAYSECERR = 4326;
  /**
   * $2 je název chybějícího pole/objektu
   */
  public static final int WRONGCREDENTIALS = 4125;
  /**
   * Nelze zaktivovat zakaznika, neexistuje
   */
  public static final int CUSTOMERNOTACTIVATED = 4117;
  /**
   * zakazník je neaktivní, jeho EESŽ je neaktivní
   */
  public static final int CUSTOMERNOTACTIVE = 4118;
  /**
   * zakaznik jiz byl aktivovan
   */
  public static final int CUSTOMERALREADYACTIVATED = 4122;
  /**
   * email s novym heslem nebyl odeslan
   */
  public static final int NEWPWDMAILNOTSEND = 4123;
  /**
   * zákazník není externí
   */
  public static final int CUSTOMERTYPEISNOTEXTERNAL = 4124;
  /**
   * chybějící kód žádosti o změnu zákazníka
   */
  public static final int EMPTYNEWMAILLINK = 4128;
  /**
   * chybějící email pro aktivaci
   */
  public static final int NEWMAILMISSING = 4127;
  /**
   * chybějící id zakazníka
   */
  public static final int CUSTOMERWRONGID = 4120;
  /**
   * emailova adresa zakaznika v databazi nebyla definovana
   */
  public static final int MISSINGMAXCOUNT = 4126;
  /**
   * $2 = id zákazníka $3 = emailová adresa zákazníka
   */
  public static final int NEWMAILMAILNOTSEND = 4129;
  /**
   * neuplny kontaktni profil zakaznika
   */
  public static final int CHANGECUSTOMERPROFILEMISSINGEMAIL = 4130;
  /**
   * $2 = emailová adresa zákazníka, na kterou je nyní žádost o aktivaci vázaná
   */
  public static final int NEWMAILALREADYACTIVATED = 4131;
  /**
   * chyba při aktivaci změny emailu
   */
  public static final int CHANGEMAILACTIVATIONERROR = 4132;
  /**
   * Email nelze aktivovat existuje nebo je nevalidní
   */
  public static final int CUSTOMEREXISTS = 4105;
  /**
   * Registracni email nebyl uspesne vzmenan
   */
  public static final int REGISTERMAILNOTSEND = 4107;
  /**
   * chybi aktivacni kod
   */
  public static final int EMPTYACTIVATIONCODE = 4108;
  /**
   * Pro email nebyl nalezen acivation code
   */
  public static final int UNKNOWNACTIVATIONCODE = 4110;
  /**
   * zakaznik s danym emailem neexistuje
   */
  public static final int CUSTOMERWITHMAILNOTEXISTS = 4111;
  /**
   * Pozadovan nulova/nezadana mailova adresa
   */
  public static final int EMPTYMAILADDRESS = 4112;
  /**
   * $2=maximalni pocet znaku
   */
  public static final int MAILADDRESSTOOLONG = 4113;
  /**
   * Uzivatel nema zadano heslo alespon delky 4
   */
  public static final int PASSWORDTOWEAK = 4121;
  /**
   * chybi jmeno zakaznika
   */
  public static final int EMPTYREGISTERNAME = 4101;
  /**
   * jmeno je tak dlouhe ze se nevejde do databaze v medzich parametru $2
   */
  public static final int LONGREGISTERNAME = 4102;
  /**
   * jmeno je tak dlouhe ze se nevejde do databaze v medzich parametru $2
   */
  public static final int LONGREGISTERSURNAME = 4104;
  /**
   * chybi link aktivace
   */
  public static final int EMPTYREGISTERLINK = 4100;
  /**
   * Random kód nesedí. $2 = zadaný random kód
   */
  public static final int WRONGACTIVATIONCODE = 4109;
  /**
   * EswsID nebylo nalezeno v cmn
   */
  public static final int CUSTOMERNOTINSERTED = 4106;
  /**
   * chybi prijmeni zakaznika
   */
  public static final int EMPTYREGISTERSURNAME = 4103;
  /**
   * chybi spravne heslo
   */
  public static final int EMPTYPASSWORD = 4115;
  /**
   * Pri pokusu o samotnou zmenu hesla nebylo zadano spravne stare heslo
   */
  public static final int PASSWORDSNOTEQUAL = 4999;
  /**
   * Chybí zakaznikovo platné emailove
   */
  public static final int WRONGPASSWORD = 4116;
  /**
   * Chybna emailova adresa zakaznika
   */
  public static final int INVALIDMAILADDRESS = 4114;
  /**
   * Error codes grouped into one list, so a single contains() call tests a code against the whole
   * group.
   */
  public static final List<Integer> BASKET_DEFINITELY_LOST = Arrays.asList(
    HANDLE, PARTNOTFOUND, NOPLACEREQUEST, NOBLOCK,
    TRYLATER, INVALIDUSERID, TRYLATER_4001, OLDAPPVERSION,
    INVALIDINT, INVALIDLONG, INVALIDBOOL, INVALIDDATETIME,
    INVALIDENUM, INVALIDARRAY, INVALIDPARAMVALUE,
    BASKETNOTEXISTS, BASKETISNOTNOTPAYED, BASKETISNOTACTIVEBLOCK,
    BASKETWRONGPRICE,
    BASKETPAYMENTNOTSTARTED, BASKETWRONGSTATEFINISHPAY, BASKETBLOCKWRONGPRICEHANDLE,
    BASKETITEMNOTFOUND,
    BASKETWRONGSTATETHROWAWAY, BASKETNOTTHROWNAWAY, BASKETPAYEDEJNOTFOUND, BASKETWRONGCUSTOMER, BASKETISLOST,
    BASKETOTHERCUSTOMER, BASKETITEMNOTADDED,
    BASKETWRONGID,
    BASKETREFUNDHANDLENOTFOUND, DEVICEIDISEMPTY, TRAINNOTFOUND,
    PRICEHANDLENOTFOUNDCRWS, BASKETPAYMENTCONNECTIONMISSING, PRICEOFFERCONNLOST,
    PAYMENTSTARTERR, PAYMENTERR
  );


}
