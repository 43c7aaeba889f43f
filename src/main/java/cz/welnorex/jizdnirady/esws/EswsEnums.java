package cz.welnorex.jizdnirady.esws;

import java.util.Arrays;
import java.util.List;

/**
 * Holder of the EswsEnums nested classes.
 */
public class EswsEnums {

    /**
     * Priznak udavajici, zda byl lisek aktivovan
     */
    public static class EswsActivationStatus {
      /**
       * zda-li byl lístek aktivován
       */
      public static final int ACTIVATED = 0;
      /**
       * zda-li lístek nebyl aktivován
       */
      public static final int UNACTIVATED = 1;
    }

    /**
     * Priznak do EswsOfferPart, který će oznaienie konkrétního lístku
     */
    public static class EswsActivationType {
      /**
       * lístek (IDS) bez chytré karty
       */
      public static final int IDS_NONE = -1;
      /**
       * v rámci systému lístek aktivuje závodní systém
       */
      public static final int AUTOMATIC = 0;
      /**
       * v rámci systému lístek nijak neaktivuje
       */
      public static final int MANUAL = 1;
    }

    /**
     * Priznak udavajici o jakou prilohu se jedna
     */
    public static class EswsAttachmentType {
      /**
       * žádná
       */
      public static final int NONE = 0;
      /**
       * QR kód
       */
      public static final int QR = 1;
      /**
       * PDF soubor
       */
      public static final int PDF = 2;
      /**
       * obecný ticket
       */
      public static final int TICKET = 3;
      /**
       * dokument uživatele
       */
      public static final int DUK = 4;
      /**
       * slevový průkaz JMK
       */
      public static final int IDSJMK = 5;
      /**
       * seniorský občanský průkaz
       */
      public static final int IDSOK = 6;
      /**
       * IDEOS Eska
       */
      public static final int IDESKA = 7;
      /**
       * eIDPK
       */
      public static final int IDPK = 9;
      /**
       * eIDZK
       */
      public static final int IDZK = 8;
    }

    /**
     * Urcuje typ obrazku
     */
    public static class EswsBgImageType {
      /**
       * podklad obrazku (maketa vznu auta)
       */
      public static final int BACKGROUND = 1;
      /**
       * volné misto
       */
      public static final int FREE = 2;
      /**
       * misto vybrane uzivatelem
       */
      public static final int SELECTED = 4;
      /**
       * misto vybrane jinym uzivatelem
       */
      public static final int OCCUPIED = 8;
    }

    /**
     * Plain codes, not bits: NONE is 0 and the other two are 1 and 2.
     */
    public static class EswsBikesReservationType {
      /**
       * kola mozno prevazet zdarma
       */
      public static final int NO_RESERVATION = 1;
      /**
       * kola je nutno rezervovat
       */
      public static final int RESERVATION = 2;
      /**
       * prevoz kol neni umozneny
       */
      public static final int NONE = 0;
    }

    /**
     * Plain codes, not bits: 0 is CZK, 1 is EUR, and no other value is defined.
     */
    public static class EswsCurrency {
      /**
       * česká koruna
       */
      public static final int CZK = 0;
      /**
       * europská měna
       */
      public static final int EUR = 1;
    }

    /**
     * Priznak chyby (EswsErrorRec.eswsErrFlags, EswsDBErrorRec.eswsErrFlags)
     * Pokud maji hodnoty v nasledujich definicich "Handle", je nutne definici doplnit o hodnotu EswsFBErrorRec.errData
     * Pokud jsou hodnoty vice, vyuzita bude vzdy pouze jedna.
     */
    public static class EswsErrorFlags {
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

    /**
     * Priznak jazyka textovych informaci posilanych v rezimu CLEAR_TEXT
     */
    public static class EswsLang {
      /**
       * česky
       */
      public static final int LANG_CS = 0;
      /**
       * anglicky
       */
      public static final int LANG_EN = 1;
      /**
       * německy
       */
      public static final int LANG_DE = 2;
      /**
       * slovensky
       */
      public static final int LANG_SK = 3;
    }

    /**
     * Priznaky nabidky
     */
    public static class EswsOfferFlags {
      /**
       * lze prodat pres internet
       */
      public static final int OFFER_FLAG_CAN_SELL = 1;

      /**
       * castece lze prodat pres internet
       */
      public static final int OFFER_FLAG_PARTIAL = 2;

      /**
       * pri nakupu je nutno zadat jmeno
       */
      public static final int OFFER_FLAG_REQUIRED_NAME = 4;

      /**
       * pri nakupu je nutno zadat telefon
       */
      public static final int OFFER_FLAG_REQUIRED_PHONE = 8;

      /**
       * pri nakupu je nutno zadat pohlavi
       */
      public static final int OFFER_FLAG_REQUIRED_GENDER = 64;

      /**
       * pri nakupu je nutno zadat datum narozeni
       */
      public static final int OFFER_FLAG_REQUIRED_BIRTHDATE = 128;

      /**
       * cestujei v kocarku,vozicku nebo bezi vedle, je ho nutno skutecne mit
       */
      public static final int OFFER_FLAG_ALLOW_STROLLER = 16;

      /**
       * lze pouzit kolecko, protoze kolejova vozidla jsou uzpusobena (lez vicekrat a i bez)
       */
      public static final int OFFER_FLAG_ALLOW_WHEELCHAIR = 32;

      /**
       * v PartOffer, pokud je na poslední holi a uživatel ji nevybral -> nechce peníze zpět
       */
      public static final int OFFER_FLAG_SKIPPED = 0x400;

      /**
       * Alternatic offer
       */
      public static final int ALTERNATIVE_OFFER = 0x800;

      /**
       * Offer can be returned if ticket is yet no payed and more tickets available too
       */
      public static final int CAN_ROLLBACK = 0x1000;

      /**
       * Pokud je kupující jiný než první cestující, nemá povinné jméno (předpokládá se, že je ve stejné nabídce)
       */
      public static final int OFFER_FLAG_REQUIRED_NAME_ONLY_FOR_FIRST_PASSENGER = 512;

      /**
       * musí se zadat informace o pohybu všech cestujících
       */
      public static final int OFFER_FLAG_REQUIRED_BUYER = 256;
    }

    /**
     * Určuje, jakou akci chce zákazník vybrat ve vyskakujícím dotazu
     */
    public static class EswsOneClickAction {
      /**
       * žádná akce
       */
      public static final int NONE = 0;
      /**
       * zapamatovat kartu pro příště
       */
      public static final int REMEMBER = 1;
      /**
       * zaplatit aktuální spojení a zároveň zapamatovat kartu pro příště
       */
      public static final int PAY_REMEMBER = 2;
      /**
       * nahradit kartu novou jednorázovou
       */
      public static final int REPLACE = 3;
      /**
       * smazat kartu, zakazuje další obslužné kódy krom None
       */
      public static final int DELETE = 4;
    }

    /**
     * Priznak castecne nabidky
     */
    public static class EswsPartOfferFlags {
      /**
       * Each flag is a single bit, so a part offer carries several at once. Combine them with | and
       * test with (flags & FLAG) != 0. For example, 1 | 1024 = 1025 means CAN_SELL together with
       * FEW_PLACES.
       */
      public static final int PART_OFFER_FLAG_CAN_SELL = 1;
      /**
       * Uplynuly-li od minuleho prepoctu cen maximalni povolene casove umezi - doporuceny default 60 minut (PriceFreshnessTime)
       * Pokud je StationFromId=0 nebo StationToId=0 - resetuje se cachovane lookUpTime a pres verejnou nabidku reseni podle aktualni DT
       */
      public static final int PART_OFFER_FLAG_DYNAMIC_PRICE = 2;
      /**
       * EnotPrint
       */
      public static final int PART_OFFER_FLAG_ENOTPRINT = 4;
      /**
       * EnotPrint data v $15
       */
      public static final int PART_OFFER_FLAG_NO_ETICKET = 16;
      /**
       * Tar chybi
       */
      public static final int PART_OFFER_FLAG_NO_TAR = 32;
      /**
       * Oznaci, ze cestujici prave nastupuje oddlouhe doby a vyprsela mu platnost lehtku
       */
      public static final int PART_OFFER_FLAG_START = 64;
      /**
       * Nabidka konci, metoda ji nasledne jiz dale neposila
       */
      public static final int PART_OFFER_FLAG_END_SALE = 128;
      /**
       * vyprodano
       */
      public static final int PART_OFFER_FLAG_SOLD_OUT = 256;
      /**
       * These six flags are consecutive single bits, 1024 (bit 10) through 32768 (bit 15). Any new
       * flag must use a bit not already taken here or elsewhere in this class.
       */
      public static final int PART_OFFER_FLAG_FEW_PLACES = 1024;
      public static final int PART_OFFER_FLAG_FEW_FREE_PLACES = 2048;
      public static final int PART_OFFER_FLAG_PLACE_NOT_FREE = 4096;
      public static final int PART_OFFER_FLAG_PLACE_NOT_FOUND = 8192;
      public static final int PART_OFFER_FLAG_FEW_PLACES_IN_COACH = 16384;
      public static final int PART_OFFER_FLAG_FEW_FREE_PLACES_IN_COACH = 32768;
      /**
       * lze naplanovat pocet minimalne o 1 vyssi nez je pocet zadany,vysledny pocet v OfferPrice - castecna rez.
       */
      public static final int PART_OFFER_FLAG_TOO_MANY_PLACES = 65536;
      /**
       * tohle (vlak,vuz) nenajdu
       */
      public static final int PART_OFFER_FLAG_VEHICLE_NOT_FOUND = 131072;
      /**
       * tohle (to natoceni v tomto voze) je kaput
       */
      public static final int PART_OFFER_FLAG_VEHICLE_NO_PLACES = 262144;
      /**
       * U cenové nabídky je obsažen cílový text pro info
       */
      public static final int PART_OFFER_FLAGS_SHOW_ERROR_INFO = 0x80000;
      /**
       * U cenové nabídky je obsažen cílový formátovaný text (XAML) pro info
       */
      public static final int PART_OFFER_FLAGS_SHOW_ERROR_INFO_FORMATTED = 0x100000;
    }

    /**
     * Urcuje typ vyuzite platebni brany
     */
    public static class EswsPaymentType {
      /**
       * Neni vybraná žádná platební grana
       */
      public static final int NONE = 0;
      /**
       * Muzo
       */
      public static final int MUZO = 1;
      /**
       * PaySec
       */
      public static final int PAYSEC = 2;
      /**
       * Plnohodnotné csob
       */
      public static final int CSOB = 3;
      /**
       * Platba24
       */
      public static final int PLATBA24 = 4;
      /**
       * PayU
       */
      public static final int PAYU = 5;
      /**
       * SporoPay
       */
      public static final int SPOROPAY = 6;
      /**
       * CSOB eAPI
       */
      public static final int CSOBeAPI = 7;
      /**
       * masterpass
       */
      public static final int MASTERPASS = 8;
      /**
       * applepay
       */
      public static final int APPLEPAY = 9;
      /**
       * googlepay
       */
      public static final int GOOGLEPAY = 10;
      /**
       * CSOB-GOOGLEPAY - forma platby
       */
      public static final int CSOB_GOOGLEPAY = 11;

      /**
       * CSOB-GOOGLEPAY_V2 - platba tokenem
       */
      public static final int CSOB_GOOGLEPAY_19 = 12;

      /**
       * CSOB-APPLEPAY_V2 - platba tokenem
       */
      public static final int CSOB_APPLEPAY_19 = 13;

      /**
       * CSOB-ONECLICK
       */
      public static final int CSOB_ONECLICK_19 = 14;
    }

    /**
     * Priznak popisu mista - písmena či čísla pro identifikaci mista (PlaceDesc)
     */
    public static class EswsPlaceDescFlags {
      /**
       * nazev mista obsahuje i nazev vozidla
       */
      public static final int PLACENAME_CONTAINS_VEHICLENAME = 1;
    }

    /**
     * Priznak technickych parametru mista
     */
    public static class EswsPlaceFlags {
      /**
       * jiz je zablokovano
       */
      public static final int OCCUPIED = 1;
      /**
       * ztoho důvodu nelze v nejbližší době provozu použit
       */
      public static final int INV = 2;
      /**
       * je na prvni rade
       */
      public static final int FIRST_ROW = 4;
    }

    /**
     * Bit flags, combined with |. For example, FAVORITES | HISTORY = 6. ALL is its own bit 1, not the
     * union of the others, which would be 254.
     */
    public static class EswsPrefsToDelete {
      /**
       * vsechno ostran
       */
      public static final int ALL = 1;
      /**
       * vsechna oblibena
       */
      public static final int FAVORITES = 2;
      /**
       * vse z historie
       */
      public static final int HISTORY = 4;
      /**
       * kombinace DIRECT i COMBINED
       */
      public static final int COMBINATIONS = 8;
      /**
       * jednotlivi cestujici
       */
      public static final int PASSENGERS = 16;
      /**
       * vsechna ulozena spojeni
       */
      public static final int CONNECTIONS = 32;
      /**
       * odjezdy/prijezdy a odkazy na webdisplay
       */
      public static final int DEPARTURES = 64;
      /**
       * smazani kontextu pro dotazovaci formular a nastaveni zobrazeni tabu
       */
      public static final int ZJR = 128;
    }

    /**
     * Bit flags, combined with |. For example, REQUIRED_BUYER | REQUIRED_NAME = 6. Bit 64 is unused
     * here.
     */
    public static class EswsPriceOfferFlags {
      /**
       * nabidka bez jizdenky
       */
      public static final int PRICE_OFFER_FLAG_NOTICKET = 128;

      /**
       * jizdenku je nutno vytisknout
       */
      public static final int PRICE_OFFER_FLAG_NEEDSPRINT = 1;

      /**
       * pri nakupu je nutno zadat kupujiciho
       */
      public static final int PRICE_OFFER_FLAG_REQUIRED_BUYER = 2;

      /**
       * pri nakupu je nutno zadat jmeno (napriklad i ISIC),neceho jineho,co je pro PWD,IDS neco neznameho
       */
      public static final int PRICE_OFFER_FLAG_REQUIRED_NAME = 4;

      /**
       * pri nakupu je nutno zadat telefon
       */
      public static final int PRICE_OFFER_FLAG_REQUIRED_PHONE = 8;

      /**
       * pri nakupu je nutno zadat pohlavi
       */
      public static final int PRICE_OFFER_FLAG_REQUIRED_GENDER = 16;

      /**
       * pri nakupu je nutno zadat datum narozeni
       */
      public static final int PRICE_OFFER_FLAG_REQUIRED_BIRTHDATE = 32;
    }

    /**
     * Priznak udavajici typ rezervace
     */
    public static class EswsReservationType {
      /**
       * žádná
       */
      public static final int NONE = 0;
      /**
       * žádná povinná, systém rezervaci nevyžaduje či nenabízí
       */
      public static final int NO_RES = 1;
      /**
       * seat automatic rezervace - systém přiřadí seat v případě nutnosti, neposkytuje ho zákazníkovi
       */
      public static final int SEAT_AUTO = 2;
      /**
       * seat plán - systém vyžaduje rezervaci a zákazník vybírá konkrétní místo
       */
      public static final int SEAT_PLAN = 3;
    }

    /**
     * The four values are separate bits 1, 2, 4 and 8, so they can be OR-ed and tested with &. For
     * example, 1 | 4 = 5.
     */
    public static class EswsStandaloneActivationType {
      /**
       * Aktivace vybraných jízdenek, při aktivaci více jízdenek najednou – společně správný čas
       */
      public static final int AUTOMATIC_GROUPED = 1;
      /**
       * Aktivace vybraných jízdenek, při aktivaci více jízdenek najednou – individuálně správný čas
       */
      public static final int MANUAL_GROUPED = 2;
      /**
       * Aktivace vybrané jízdenky
       */
      public static final int MANUAL_INDIVIDUAL = 4;
      /**
       * Aktivace nevybrané jízdenky
       */
      public static final int AUTOMATIC_INDIVIDUAL = 8;
    }

    /**
     * Plain codes 0 to 3, not bits. UNITED is 0 even though it is declared last.
     */
    public static class EswsTabType {
      /**
       * spojeni
       */
      public static final int CONN = 1;
      /**
       * prijezdy/odjezdy
       */
      public static final int ARR_DEP = 2;
      /**
       * zjr
       */
      public static final int ZJR = 3;
      /**
       * sjednoceno
       */
      public static final int UNITED = 0;
    }

    /**
     * Priznak parametru smeru jizdy
     */
    public static class EswsTicketDirectionFlags {
      /**
       * jizdenka na jednosmerku
       */
      public static final int TICKET_DIRECTION_FLAG_SINGLE = 0;
      /**
       * jizdenka tam
       */
      public static final int TICKET_DIRECTION_FLAG_THERE = 1;
      /**
       * jizdenka zpet
       */
      public static final int TICKET_DIRECTION_FLAG_BACK = 2;
      /**
       * oba smery dohromady
       */
      public static final int TICKET_DIRECTION_FLAG_BOTH = 3;
    }

    /**
     * Plain status codes, not bits: compare with ==, not &. The defined values lie between 11 and 21,
     * with 12, 13 and 19 unused. They are declared out of numeric order, so TICKET_PAYED is 14 and
     * TO_RETURN is 16.
     */
    public static class EswsTicketInfoStatus {
      /**
       * platba odvolana + ejednicka bez akcie
       */
      public static final int TICKET_NOTPAYED = 11;
      /**
       * platba vracaji
       */
      public static final int REFUND_STARTED = 15;
      /**
       * platba vracena/ejednicka pripravena ku return
       */
      public static final int RETURNED = 17;
      /**
       * refundHandle k blocku vymazan v dosledku vratky
       */
      public static final int RETURN_ERROR = 18;
      /**
       * vraceni platby probiha
       */
      public static final int REFUND_PROCESS = 20;
      /**
       * Vratka vycerpana odbitym poctem dni
       */
      public static final int REFUND_DECLINED = 21;
      /**
       * platba zaplacena
       */
      public static final int TICKET_PAYED = 14;
      /**
       * Splne vstupni podminky pro vratku = vymazeni handlu,BLC_out a ETICKET_VERSION, ticket je nastaven pro vratku
       */
      public static final int TO_RETURN = 16;
    }

    /**
     * Priznak parametru vozidla
     */
    public static class EswsVehicleFlags {
      /**
       * v ramci kupe nelze vozidlo natacet, je treba natacet cele
       */
      public static final int NOCHANGEPLACES = 1;
      /**
       * LocPlanes orientovany po smeru jizdy, otoceni nastavuje validity na zaklade zadaneho smeru jizdy
       */
      public static final int POSITIVE_DIRECTION = 2;
      /**
       * LocPlanes orientovany pri smeru jizdy, otoceni nastavuje validity na zaklade zadaneho smeru jizdy
       */
      public static final int REVERSE_DIRECTION = 4;
    }
}
