package com.evleria.humaypay;

public final class R {
  private R() {}

  public static final class anim {
    public static final int slide_in=0x7f01002c;

    public static final int slide_out=0x7f01002d;

    private anim() {}
  }

  public static final class array {
    public static final int array_dot_active=0x7f030000;

    public static final int array_dot_inactive=0x7f030001;

    public static final int status_array=0x7f030002;

    private array() {}
  }

  public static final class color {
    public static final int bg_screen1=0x7f060021;

    public static final int bg_screen2=0x7f060022;

    public static final int bg_screen3=0x7f060023;

    public static final int bg_screen4=0x7f060024;

    public static final int black=0x7f060025;

    public static final int button_blue=0x7f06002c;

    public static final int button_teal=0x7f06002f;

    public static final int button_text_color=0x7f060030;

    public static final int card_shadow_color=0x7f060033;

    public static final int colorPrimary=0x7f060038;

    public static final int dark_gray=0x7f060039;

    public static final int dot_dark_screen1=0x7f060064;

    public static final int dot_dark_screen2=0x7f060065;

    public static final int dot_dark_screen3=0x7f060066;

    public static final int dot_dark_screen4=0x7f060067;

    public static final int dot_light_screen1=0x7f060068;

    public static final int dot_light_screen2=0x7f060069;

    public static final int dot_light_screen3=0x7f06006a;

    public static final int dot_light_screen4=0x7f06006b;

    public static final int first=0x7f06006e;

    public static final int fourth=0x7f060071;

    public static final int gen_black=0x7f060072;

    public static final int gen_white=0x7f060073;

    public static final int green=0x7f060074;

    public static final int green_light=0x7f060075;

    public static final int grey_light=0x7f060076;

    public static final int humaypay=0x7f060079;

    public static final int ic_launcher_background=0x7f06007a;

    public static final int lavender=0x7f06007b;

    public static final int light_gray=0x7f06007c;

    public static final int primary_blue=0x7f06030d;

    public static final int purple_200=0x7f060316;

    public static final int purple_500=0x7f060317;

    public static final int purple_700=0x7f060318;

    public static final int red=0x7f060319;

    public static final int second=0x7f06031c;

    public static final int teal_200=0x7f060327;

    public static final int teal_700=0x7f060328;

    public static final int third=0x7f060329;

    public static final int white=0x7f06032c;

    public static final int yellow=0x7f06032d;

    private color() {}
  }

  public static final class dimen {
    public static final int desc_padding=0x7f0702f2;

    public static final int dots_height=0x7f070325;

    public static final int dots_margin_bottom=0x7f070326;

    public static final int img_width_height=0x7f070331;

    public static final int slide_desc=0x7f0705b3;

    public static final int slide_title=0x7f0705b4;

    private dimen() {}
  }

  public static final class drawable {
    public static final int a=0x7f080029;

    public static final int aadharpaysir=0x7f08002a;

    public static final int abhibus=0x7f08007a;

    public static final int add=0x7f08007b;

    public static final int adhaar=0x7f08007c;

    public static final int adidas=0x7f08007d;

    public static final int aeps=0x7f08007e;

    public static final int aepss=0x7f08007f;

    public static final int aepssir=0x7f080080;

    public static final int aepssirtwo=0x7f080081;

    public static final int agodo=0x7f080082;

    public static final int airtel_logo=0x7f080083;

    public static final int ajio=0x7f080084;

    public static final int amazon=0x7f080085;

    public static final int amexcard=0x7f080086;

    public static final int arrowback=0x7f080087;

    public static final int arrowbacko=0x7f080088;

    public static final int atm=0x7f080089;

    public static final int axis=0x7f08008c;

    public static final int background_gradient=0x7f08008d;

    public static final int bank=0x7f08008e;

    public static final int baseline_account_balance_24=0x7f08008f;

    public static final int baseline_account_balance_wallet_24=0x7f080090;

    public static final int baseline_add_home_work_24=0x7f080091;

    public static final int baseline_cast_connected_24=0x7f080092;

    public static final int baseline_clear_24=0x7f080093;

    public static final int baseline_contact_page_24=0x7f080094;

    public static final int baseline_currency_exchange_24=0x7f080095;

    public static final int baseline_exit_to_app_24=0x7f080096;

    public static final int baseline_fingerprint_24=0x7f080097;

    public static final int baseline_insert_chart_outlined_24=0x7f080098;

    public static final int baseline_note_add_24=0x7f080099;

    public static final int baseline_notifications_none_24=0x7f08009a;

    public static final int baseline_qr_code_2_24=0x7f08009b;

    public static final int baseline_receipt_24=0x7f08009c;

    public static final int baseline_refresh_24=0x7f08009d;

    public static final int baseline_repeat_on_24=0x7f08009e;

    public static final int baseline_screen_rotation_alt_24=0x7f08009f;

    public static final int baseline_search_24=0x7f0800a0;

    public static final int bbps=0x7f0800a1;

    public static final int beneficiary=0x7f0800a2;

    public static final int bibo=0x7f0800a3;

    public static final int billpay=0x7f0800a4;

    public static final int bn=0x7f0800a5;

    public static final int boardband=0x7f0800a6;

    public static final int booking=0x7f0800a7;

    public static final int border=0x7f0800a8;

    public static final int borderone=0x7f0800a9;

    public static final int bordertwo=0x7f0800aa;

    public static final int box_background=0x7f0800ab;

    public static final int broadband=0x7f0800ac;

    public static final int bsnl_logo=0x7f0800ad;

    public static final int builing=0x7f0800b6;

    public static final int button_background=0x7f0800b7;

    public static final int button_gradient_background=0x7f0800b8;

    public static final int card=0x7f0800b9;

    public static final int cash=0x7f0800ba;

    public static final int cleartrip=0x7f0800bb;

    public static final int cms=0x7f0800bc;

    public static final int cmspay=0x7f0800bd;

    public static final int creator=0x7f0800be;

    public static final int credit=0x7f0800bf;

    public static final int creditsir=0x7f0800c0;

    public static final int croma=0x7f0800c1;

    public static final int custom_divider=0x7f0800c2;

    public static final int debit=0x7f0800c3;

    public static final int dialogbkg=0x7f0800c9;

    public static final int dmt1=0x7f0800ca;

    public static final int dmtn=0x7f0800cb;

    public static final int dmtsir=0x7f0800cc;

    public static final int down=0x7f0800cd;

    public static final int dth=0x7f0800ce;

    public static final int dthn=0x7f0800cf;

    public static final int dthsir=0x7f0800d0;

    public static final int dthtwo=0x7f0800d1;

    public static final int edit_text_background=0x7f0800d2;

    public static final int edittext_bg=0x7f0800d3;

    public static final int edittext_rounded_background=0x7f0800d4;

    public static final int emi=0x7f0800d5;

    public static final int es=0x7f0800d6;

    public static final int et=0x7f0800d7;

    public static final int family=0x7f0800d8;

    public static final int fastag=0x7f0800d9;

    public static final int fastagesir=0x7f0800da;

    public static final int fastagnew=0x7f0800db;

    public static final int fivepic=0x7f0800dc;

    public static final int fourpic=0x7f0800dd;

    public static final int funds=0x7f0800de;

    public static final int gas=0x7f0800df;

    public static final int gasfil=0x7f0800e0;

    public static final int gassir=0x7f0800e1;

    public static final int giftcardsir=0x7f0800e2;

    public static final int goibibihotel=0x7f0800e3;

    public static final int goibiboflight=0x7f0800e4;

    public static final int gradient_background=0x7f0800e5;

    public static final int gradient_two=0x7f0800e6;

    public static final int hand=0x7f0800e7;

    public static final int hdfc=0x7f0800e8;

    public static final int headerbkg=0x7f0800e9;

    public static final int house=0x7f0800ea;

    public static final int humanpayslider=0x7f0800eb;

    public static final int humaypay=0x7f0800ec;

    public static final int humaypaytwo=0x7f0800ed;

    public static final int ic_airtel=0x7f0800ee;

    public static final int ic_alert=0x7f0800ef;

    public static final int ic_arrow_down=0x7f0800f1;

    public static final int ic_arrow_up=0x7f0800f2;

    public static final int ic_delete=0x7f0800fb;

    public static final int ic_dish_tv=0x7f0800fc;

    public static final int ic_launcher_background=0x7f0800fe;

    public static final int ic_launcher_foreground=0x7f0800ff;

    public static final int ic_mobile=0x7f080103;

    public static final int ic_password=0x7f080108;

    public static final int ic_pending=0x7f080109;

    public static final int ic_refund=0x7f08010a;

    public static final int ic_revere=0x7f08010b;

    public static final int ic_scan=0x7f08010c;

    public static final int ic_sun_direct=0x7f08010e;

    public static final int ic_tata_play=0x7f08010f;

    public static final int ic_verify=0x7f080110;

    public static final int ic_videocon=0x7f080111;

    public static final int icic=0x7f080112;

    public static final int identity=0x7f080113;

    public static final int idfc=0x7f080114;

    public static final int imps=0x7f080115;

    public static final int impst=0x7f080116;

    public static final int inflation=0x7f080118;

    public static final int insrance=0x7f080119;

    public static final int insurencesir=0x7f08011a;

    public static final int jio_logo=0x7f08011b;

    public static final int landline=0x7f08011c;

    public static final int landlinesir=0x7f08011d;

    public static final int lic=0x7f08011e;

    public static final int light=0x7f08011f;

    public static final int loan=0x7f080120;

    public static final int makemytrip=0x7f08012c;

    public static final int mall=0x7f08012d;

    public static final int mark=0x7f08012e;

    public static final int matasir=0x7f08012f;

    public static final int matm=0x7f08013a;

    public static final int menu=0x7f08013b;

    public static final int mobile=0x7f08013c;

    public static final int mobilesir=0x7f08013d;

    public static final int mpay=0x7f08013e;

    public static final int municpal=0x7f080164;

    public static final int munipalsir=0x7f080165;

    public static final int nav_about=0x7f080166;

    public static final int nav_home=0x7f080167;

    public static final int nav_logout=0x7f080168;

    public static final int nav_profile=0x7f080169;

    public static final int nav_settings=0x7f08016a;

    public static final int nav_share=0x7f08016b;

    public static final int nav_use=0x7f08016c;

    public static final int nayaka=0x7f08016e;

    public static final int neft=0x7f08016f;

    public static final int newp=0x7f080170;

    public static final int onepic=0x7f08017e;

    public static final int outline_account_circle_24=0x7f08017f;

    public static final int outline_qr_code_scanner_24=0x7f080180;

    public static final int page=0x7f080181;

    public static final int payoutsir=0x7f080182;

    public static final int pending=0x7f080183;

    public static final int person=0x7f080184;

    public static final int pink=0x7f080185;

    public static final int plug=0x7f080186;

    public static final int posterone=0x7f080187;

    public static final int postertwo=0x7f080188;

    public static final int qtransfer=0x7f080189;

    public static final int rail=0x7f08018a;

    public static final int refund=0x7f08018b;

    public static final int register=0x7f08018c;

    public static final int request=0x7f08018d;

    public static final int requestone=0x7f08018e;

    public static final int sbank=0x7f08018f;

    public static final int sbicard=0x7f080190;

    public static final int sbicardo=0x7f080191;

    public static final int sbm=0x7f080192;

    public static final int scanner_frame_overlay=0x7f080193;

    public static final int scb=0x7f080194;

    public static final int search=0x7f080195;

    public static final int search_view_background=0x7f080196;

    public static final int secondpic=0x7f080197;

    public static final int shape_box_bg=0x7f080198;

    public static final int shape_login_edittext=0x7f080199;

    public static final int shape_qr_code_bg=0x7f08019a;

    public static final int shape_round_bg=0x7f08019b;

    public static final int smartpay_logo=0x7f08019c;

    public static final int spinner_background=0x7f08019d;

    public static final int table_divider=0x7f08019e;

    public static final int table_dividert=0x7f08019f;

    public static final int table_header_background=0x7f0801a0;

    public static final int table_row_background=0x7f0801a1;

    public static final int taitan=0x7f0801a2;

    public static final int tax=0x7f0801a3;

    public static final int thirdpic=0x7f0801a5;

    public static final int tiranagab=0x7f0801a6;

    public static final int tiranga=0x7f0801a7;

    public static final int tirangat=0x7f0801a8;

    public static final int toll=0x7f0801a9;

    public static final int uber=0x7f0801ac;

    public static final int up=0x7f0801ad;

    public static final int update=0x7f0801ae;

    public static final int upi=0x7f0801af;

    public static final int upicollectionsir=0x7f0801b0;

    public static final int upipayoutsir=0x7f0801b1;

    public static final int vi_logo=0x7f0801b2;

    public static final int wallet=0x7f0801b3;

    public static final int wallet_background=0x7f0801b4;

    public static final int water=0x7f0801b5;

    public static final int watersir=0x7f0801b6;

    public static final int wow=0x7f0801b7;

    private drawable() {}
  }

  public static final class id {
    public static final int AgentSearch=0x7f090001;

    public static final int AgentSearchp=0x7f090002;

    public static final int Fasttage=0x7f090007;

    public static final int PayButton=0x7f09000a;

    public static final int Register=0x7f09000b;

    public static final int Search=0x7f090011;

    public static final int accountTextView=0x7f090037;

    public static final int account_bank=0x7f090038;

    public static final int account_details_text=0x7f090039;

    public static final int account_id=0x7f09003a;

    public static final int account_ifsc=0x7f09003b;

    public static final int account_layout=0x7f09003c;

    public static final int account_list_view=0x7f09003d;

    public static final int account_name=0x7f09003e;

    public static final int account_name_text=0x7f09003f;

    public static final int account_number=0x7f090040;

    public static final int account_number_text=0x7f090041;

    public static final int account_vpa=0x7f090042;

    public static final int add_button=0x7f09005a;

    public static final int add_button_dmt=0x7f09005b;

    public static final int addupi_button=0x7f09005c;

    public static final int adhar=0x7f09005d;

    public static final int adharnumber=0x7f09005e;

    public static final int aeps=0x7f09005f;

    public static final int aeps_statement_text_view=0x7f090060;

    public static final int allfailed=0x7f090065;

    public static final int allpending=0x7f090066;

    public static final int allrefunded=0x7f090067;

    public static final int allreport=0x7f090068;

    public static final int allreversed=0x7f090069;

    public static final int allsucess=0x7f09006a;

    public static final int amount=0x7f09006c;

    public static final int amountEditText=0x7f09006d;

    public static final int amountTextView=0x7f09006e;

    public static final int amount_edit_text=0x7f09006f;

    public static final int arrowImageView=0x7f090075;

    public static final int back_button=0x7f09007e;

    public static final int bankTextView=0x7f09007f;

    public static final int bank_name=0x7f090080;

    public static final int bank_name_text=0x7f090081;

    public static final int bank_upi_text=0x7f090082;

    public static final int banklimitTextView=0x7f090083;

    public static final int billpay_amount=0x7f09008a;

    public static final int billpay_count=0x7f09008b;

    public static final int blurEffect=0x7f09008d;

    public static final int box=0x7f090093;

    public static final int box0=0x7f090094;

    public static final int box3=0x7f090095;

    public static final int box4=0x7f090096;

    public static final int box5=0x7f090097;

    public static final int boxn=0x7f090098;

    public static final int boxragister=0x7f090099;

    public static final int boxs=0x7f09009a;

    public static final int boxshoping=0x7f09009b;

    public static final int branchTextView=0x7f09009c;

    public static final int broadband=0x7f09009d;

    public static final int btnAadhar=0x7f09009e;

    public static final int btnCancel=0x7f09009f;

    public static final int btnChangePass=0x7f0900a0;

    public static final int btnChangePassword=0x7f0900a1;

    public static final int btnChangeTpin=0x7f0900a2;

    public static final int btnNext=0x7f0900a3;

    public static final int btnOk=0x7f0900a4;

    public static final int btnPan=0x7f0900a5;

    public static final int btnProceed=0x7f0900a6;

    public static final int btnRemove=0x7f0900a7;

    public static final int btnShareQr=0x7f0900a8;

    public static final int btnVerify=0x7f0900a9;

    public static final int btn_next=0x7f0900aa;

    public static final int btn_register=0x7f0900ab;

    public static final int btn_return_to_dashboard=0x7f0900ac;

    public static final int btn_share=0x7f0900ad;

    public static final int btn_share_transaction=0x7f0900ae;

    public static final int btn_skip=0x7f0900af;

    public static final int buttonPay=0x7f0900b1;

    public static final int buttonRecharge=0x7f0900b2;

    public static final int button_proceed=0x7f0900b3;

    public static final int button_scan=0x7f0900b4;

    public static final int button_submit=0x7f0900b5;

    public static final int button_view_plans=0x7f0900b6;

    public static final int buttoncms=0x7f0900b7;

    public static final int cardAddress=0x7f0900bb;

    public static final int cardCity=0x7f0900bc;

    public static final int cardEmail=0x7f0900bd;

    public static final int cardKyc=0x7f0900be;

    public static final int cardMobile=0x7f0900bf;

    public static final int cardName=0x7f0900c0;

    public static final int cardState=0x7f0900c1;

    public static final int cardView=0x7f0900c2;

    public static final int card_view=0x7f0900c3;

    public static final int cardeight=0x7f0900c4;

    public static final int cardfive=0x7f0900c5;

    public static final int cardfour=0x7f0900c6;

    public static final int cardone=0x7f0900c7;

    public static final int cardseven=0x7f0900c8;

    public static final int cardsix=0x7f0900c9;

    public static final int cardthree=0x7f0900ca;

    public static final int cardtwo=0x7f0900cb;

    public static final int cc=0x7f0900cd;

    public static final int chargeTextView=0x7f0900d6;

    public static final int checkdevice=0x7f0900d8;

    public static final int closingBoxTextView=0x7f0900e1;

    public static final int closingTextView=0x7f0900e2;

    public static final int cms=0x7f0900e3;

    public static final int cmsone=0x7f0900e4;

    public static final int contact_center_title=0x7f0900e9;

    public static final int created_atTextView=0x7f0900f3;

    public static final int dateSubmitLayout=0x7f0900f8;

    public static final int debit_from_card=0x7f0900fa;

    public static final int debit_from_layout=0x7f0900fb;

    public static final int depositDateEditText=0x7f090102;

    public static final int description_text=0x7f090103;

    public static final int dialogSearchView=0x7f090109;

    public static final int dialog_cancel_button=0x7f09010b;

    public static final int dialog_confirm_button=0x7f09010c;

    public static final int dialog_message=0x7f09010d;

    public static final int dialog_title=0x7f09010e;

    public static final int dmt=0x7f090117;

    public static final int dmt_button=0x7f090118;

    public static final int drawer_layout=0x7f090121;

    public static final int dth=0x7f090123;

    public static final int editTextAmount=0x7f090129;

    public static final int editTextBiller=0x7f09012a;

    public static final int editTextBillerAmount=0x7f09012b;

    public static final int editTextBillerDueDate=0x7f09012c;

    public static final int editTextBillerMobile=0x7f09012d;

    public static final int editTextBillerName=0x7f09012e;

    public static final int editTextCardAmount=0x7f09012f;

    public static final int editTextCardName=0x7f090130;

    public static final int editTextCardNumber=0x7f090131;

    public static final int editTextElectricityNumber=0x7f090132;

    public static final int editTextMobile=0x7f090133;

    public static final int editTextNumber=0x7f090134;

    public static final int edit_account_number=0x7f090135;

    public static final int edit_ifsc_code=0x7f090136;

    public static final int edit_mobile_code=0x7f090137;

    public static final int edit_name=0x7f090138;

    public static final int edit_text_search=0x7f09013b;

    public static final int eight=0x7f09013c;

    public static final int electric=0x7f09013e;

    public static final int emi=0x7f090140;

    public static final int endDateEditText=0x7f090143;

    public static final int etMobile=0x7f090148;

    public static final int etNewPass=0x7f090149;

    public static final int etNewPassword=0x7f09014a;

    public static final int etNewTpin=0x7f09014b;

    public static final int etOTP=0x7f09014c;

    public static final int etOldPassword=0x7f09014d;

    public static final int etOldTpin=0x7f09014e;

    public static final int etTpin=0x7f09014f;

    public static final int et_aadhaar=0x7f090150;

    public static final int et_address=0x7f090151;

    public static final int et_city=0x7f090152;

    public static final int et_dob=0x7f090153;

    public static final int et_email=0x7f090154;

    public static final int et_mobile=0x7f090155;

    public static final int et_name=0x7f090156;

    public static final int et_pan=0x7f090157;

    public static final int et_pincode=0x7f090158;

    public static final int et_shopname=0x7f090159;

    public static final int et_state=0x7f09015a;

    public static final int facescan=0x7f09015e;

    public static final int fastagCategory=0x7f090160;

    public static final int fastagId=0x7f090161;

    public static final int fastagListView=0x7f090162;

    public static final int fastagName=0x7f090163;

    public static final int fastagNumber=0x7f090164;

    public static final int fetchButton=0x7f090165;

    public static final int firstname_input=0x7f09016a;

    public static final int five=0x7f090170;

    public static final int four=0x7f090175;

    public static final int frame_layout=0x7f090176;

    public static final int gas=0x7f09017a;

    public static final int header_email=0x7f090188;

    public static final int header_name=0x7f090189;

    public static final int header_version=0x7f09018b;

    public static final int ifscTextView=0x7f090196;

    public static final int ifsc_code_text=0x7f090197;

    public static final int imageView=0x7f09019b;

    public static final int imageViewOperator=0x7f09019c;

    public static final int img=0x7f09019d;

    public static final int insurence=0x7f0901a2;

    public static final int ivAadhar=0x7f0901a8;

    public static final int ivPan=0x7f0901a9;

    public static final int key_0=0x7f0901ac;

    public static final int key_1=0x7f0901ad;

    public static final int key_2=0x7f0901ae;

    public static final int key_3=0x7f0901af;

    public static final int key_4=0x7f0901b0;

    public static final int key_5=0x7f0901b1;

    public static final int key_6=0x7f0901b2;

    public static final int key_7=0x7f0901b3;

    public static final int key_8=0x7f0901b4;

    public static final int key_9=0x7f0901b5;

    public static final int key_del=0x7f0901b6;

    public static final int l1=0x7f0901b7;

    public static final int lRegister=0x7f0901b8;

    public static final int landline=0x7f0901ba;

    public static final int layoutDots=0x7f0901bc;

    public static final int layout_pdf_content=0x7f0901bd;

    public static final int listView=0x7f0901c5;

    public static final int listViewOperators=0x7f0901c6;

    public static final int listViewPlans=0x7f0901c7;

    public static final int listViewUPIPayout=0x7f0901c8;

    public static final int listViewUsers=0x7f0901c9;

    public static final int llMain=0x7f0901cb;

    public static final int llRegister=0x7f0901cc;

    public static final int loginButton=0x7f0901cd;

    public static final int logo=0x7f0901ce;

    public static final int lottie_animation_view=0x7f0901cf;

    public static final int main=0x7f0901d2;

    public static final int main_Aeps_value=0x7f0901d3;

    public static final int main_wallet_value=0x7f0901d4;

    public static final int marqueeText=0x7f0901d6;

    public static final int mata=0x7f0901d8;

    public static final int mobile=0x7f0901f3;

    public static final int mobileNumber=0x7f0901f4;

    public static final int mobileTextView=0x7f0901f5;

    public static final int mobile_number=0x7f0901f6;

    public static final int mobile_number_input=0x7f0901f7;

    public static final int mobiler=0x7f0901f8;

    public static final int money_amount=0x7f0901f9;

    public static final int money_count=0x7f0901fa;

    public static final int municipal=0x7f09021a;

    public static final int nameTextView=0x7f09021b;

    public static final int nav_Bank=0x7f09021c;

    public static final int nav_about=0x7f09021d;

    public static final int nav_analytics=0x7f09021e;

    public static final int nav_commission=0x7f09021f;

    public static final int nav_home=0x7f090220;

    public static final int nav_logout=0x7f090221;

    public static final int nav_networkreport=0x7f090222;

    public static final int nav_profile=0x7f090223;

    public static final int nav_report=0x7f090224;

    public static final int nav_terms=0x7f090225;

    public static final int nav_view=0x7f090226;

    public static final int navigate_corporate_office=0x7f090227;

    public static final int navigate_registered_office=0x7f090228;

    public static final int noticeTextView=0x7f090238;

    public static final int number=0x7f09023c;

    public static final int openingBoxTextView=0x7f09024e;

    public static final int openingTextView=0x7f09024f;

    public static final int operator=0x7f090250;

    public static final int option1TextView=0x7f090251;

    public static final int option2TextView=0x7f090252;

    public static final int option3TextView=0x7f090253;

    public static final int otp_input=0x7f090254;

    public static final int password=0x7f09025e;

    public static final int payButton=0x7f090262;

    public static final int payout=0x7f090263;

    public static final int payouttwo=0x7f0903d7;

    public static final int payout_amount=0x7f090264;

    public static final int payout_count=0x7f090265;

    public static final int perform_transaction_button=0x7f090268;

    public static final int phone_number=0x7f090269;

    public static final int placeholderTextView=0x7f09026b;

    public static final int product=0x7f090270;

    public static final int productBoxTextView=0x7f090271;

    public static final int productTextView=0x7f090272;

    public static final int producto=0x7f090273;

    public static final int productone=0x7f090274;

    public static final int producttwo=0x7f090275;

    public static final int progressBar=0x7f090276;

    public static final int progress_bar=0x7f090277;

    public static final int provider=0x7f09027a;

    public static final int providerImage=0x7f09027b;

    public static final int providerListView=0x7f09027c;

    public static final int providerName=0x7f09027d;

    public static final int provider_list_view=0x7f09027e;

    public static final int qrCodeImageView=0x7f09027f;

    public static final int recharge_amount=0x7f090282;

    public static final int recharge_count=0x7f090283;

    public static final int recyclerView=0x7f090285;

    public static final int recycler_view_banks=0x7f090286;

    public static final int refnoTextView=0x7f090287;

    public static final int refresh_button=0x7f090288;

    public static final int register=0x7f090289;

    public static final int registert=0x7f09028a;

    public static final int registertext=0x7f09028b;

    public static final int registertextt=0x7f09028c;

    public static final int registertexttt=0x7f09028d;

    public static final int registertt=0x7f09028e;

    public static final int request=0x7f090290;

    public static final int request_layout=0x7f090291;

    public static final int scandevice=0x7f09029f;

    public static final int sccessone=0x7f0902a0;

    public static final int scrollView=0x7f0902a5;

    public static final int searchEditText=0x7f0902a7;

    public static final int searchListView=0x7f0902a8;

    public static final int searchView=0x7f0902a9;

    public static final int searchViewOperator=0x7f0902aa;

    public static final int search_input=0x7f0902b1;

    public static final int search_view=0x7f0902b5;

    public static final int search_viewupi=0x7f0902b6;

    public static final int secondname_input=0x7f0902b8;

    public static final int send_email=0x7f0902bc;

    public static final int sender_details_title=0x7f0902bd;

    public static final int seven=0x7f0902be;

    public static final int shoppingeight=0x7f0902c1;

    public static final int shoppingfive=0x7f0902c2;

    public static final int shoppingfour=0x7f0902c3;

    public static final int shoppingone=0x7f0902c4;

    public static final int shoppingseven=0x7f0902c5;

    public static final int shoppingsix=0x7f0902c6;

    public static final int shoppingthree=0x7f0902c7;

    public static final int shoppingtwo=0x7f0902c8;

    public static final int six=0x7f0902ce;

    public static final int spMode=0x7f0902d8;

    public static final int spRole=0x7f0902d9;

    public static final int spinner=0x7f0902dc;

    public static final int spinnerProviders=0x7f0902dd;

    public static final int startDateEditText=0x7f0902e9;

    public static final int statusSpinner=0x7f0902ef;

    public static final int statusTextView=0x7f0902f0;

    public static final int submitButton=0x7f0902f4;

    public static final int submitButtonb=0x7f0902f5;

    public static final int submit_button=0x7f0902f7;

    public static final int sucess=0x7f0902f8;

    public static final int sucessone=0x7f0902f9;

    public static final int textViewAeps=0x7f090310;

    public static final int textViewAmount=0x7f090311;

    public static final int textViewBiller=0x7f090312;

    public static final int textViewBillerAmount=0x7f090313;

    public static final int textViewBillerDueDate=0x7f090314;

    public static final int textViewBillerMobile=0x7f090315;

    public static final int textViewBillerName=0x7f090316;

    public static final int textViewCardAmount=0x7f090317;

    public static final int textViewCardName=0x7f090318;

    public static final int textViewCardNumber=0x7f090319;

    public static final int textViewElectricityNumber=0x7f09031a;

    public static final int textViewFastagNumber=0x7f09031b;

    public static final int textViewMainWallet=0x7f09031c;

    public static final int textViewMobile=0x7f09031d;

    public static final int textViewMobileNumber=0x7f09031e;

    public static final int textViewName=0x7f09031f;

    public static final int textViewNoResults=0x7f090320;

    public static final int textViewNumber=0x7f090321;

    public static final int textViewOperator=0x7f090322;

    public static final int textViewOperatorName=0x7f090323;

    public static final int textViewPlanAmount=0x7f090324;

    public static final int textViewPlanDescription=0x7f090325;

    public static final int textViewPlanName=0x7f090326;

    public static final int textViewPlanValidity=0x7f090327;

    public static final int textViewRName=0x7f090328;

    public static final int textViewSelectOperator=0x7f090329;

    public static final int textViewShopname=0x7f09032a;

    public static final int text_account_number=0x7f09032b;

    public static final int text_bank=0x7f09032c;

    public static final int text_bank_id=0x7f09032d;

    public static final int text_bank_name=0x7f09032e;

    public static final int text_ifsc_code=0x7f09032f;

    public static final int text_mobile_code=0x7f090333;

    public static final int text_name=0x7f090334;

    public static final int third=0x7f09033b;

    public static final int throughTextView=0x7f09033c;

    public static final int toolbar=0x7f090342;

    public static final int toolbarA=0x7f090343;

    public static final int toolbarAdd=0x7f090344;

    public static final int toolbarElectricity=0x7f090345;

    public static final int toolbarEmi=0x7f090346;

    public static final int toolbarGas=0x7f090347;

    public static final int toolbarLandline=0x7f090348;

    public static final int toolbarM=0x7f090349;

    public static final int toolbarMunicipal=0x7f09034a;

    public static final int toolbarP=0x7f09034b;

    public static final int toolbarPo=0x7f09034c;

    public static final int toolbarUP=0x7f09034d;

    public static final int toolbarWater=0x7f09034e;

    public static final int toolbaraccount=0x7f09034f;

    public static final int toolbaraccountC=0x7f090350;

    public static final int toolbaraccountcms=0x7f090351;

    public static final int toolbaragent=0x7f090352;

    public static final int toolbaragents=0x7f090353;

    public static final int toolbarbill=0x7f090354;

    public static final int toolbarchange=0x7f090355;

    public static final int toolbarcms=0x7f090356;

    public static final int toolbardashboard=0x7f090357;

    public static final int toolbarfast=0x7f090358;

    public static final int toolbarfastp=0x7f090359;

    public static final int toolbarfunadd=0x7f09035a;

    public static final int toolbarfund=0x7f09035b;

    public static final int toolbarinsurance=0x7f09035c;

    public static final int toolbarn=0x7f09035d;

    public static final int toolbarprofile=0x7f09035e;

    public static final int toolbarrecharge=0x7f09035f;

    public static final int toolbarregister=0x7f090360;

    public static final int toolbars=0x7f090361;

    public static final int toolbarsec=0x7f090362;

    public static final int toolbartermcom=0x7f090363;

    public static final int toolbartermdth=0x7f090364;

    public static final int toolbarterms=0x7f090365;

    public static final int toolbartpin=0x7f090366;

    public static final int toolbarupi=0x7f090367;

    public static final int transactionIdEditText=0x7f09036b;

    public static final int transactionTextView=0x7f09036c;

    public static final int transaction_amount=0x7f09036d;

    public static final int transaction_note_text=0x7f09036e;

    public static final int traveleight=0x7f090379;

    public static final int travelfive=0x7f09037a;

    public static final int travelfour=0x7f09037b;

    public static final int travelone=0x7f09037c;

    public static final int travelseven=0x7f09037d;

    public static final int travelsix=0x7f09037e;

    public static final int travelthree=0x7f09037f;

    public static final int traveltwo=0x7f090380;

    public static final int tvAddress=0x7f090382;

    public static final int tvAddressLabel=0x7f090383;

    public static final int tvCity=0x7f090384;

    public static final int tvCityLabel=0x7f090385;

    public static final int tvContent=0x7f090386;

    public static final int tvEmail=0x7f090387;

    public static final int tvEmailLabel=0x7f090388;

    public static final int tvForgotPass=0x7f090389;

    public static final int tvImage=0x7f09038a;

    public static final int tvKyc=0x7f09038b;

    public static final int tvKycLabel=0x7f09038c;

    public static final int tvMobile=0x7f09038d;

    public static final int tvMobileLabel=0x7f09038e;

    public static final int tvName=0x7f09038f;

    public static final int tvNameLabel=0x7f090390;

    public static final int tvState=0x7f090391;

    public static final int tvStateLabel=0x7f090392;

    public static final int tvTitle=0x7f090393;

    public static final int tv_account_number=0x7f090394;

    public static final int tv_account_number_label=0x7f090395;

    public static final int tv_bank_name=0x7f090396;

    public static final int tv_bank_name_label=0x7f090397;

    public static final int tv_beneficiary_name=0x7f090398;

    public static final int tv_beneficiary_name_label=0x7f090399;

    public static final int tv_details=0x7f09039a;

    public static final int tv_message=0x7f09039b;

    public static final int tv_rrn=0x7f09039c;

    public static final int tv_sender_number=0x7f09039d;

    public static final int tv_sender_number_label=0x7f09039e;

    public static final int tv_transaction_date=0x7f09039f;

    public static final int tv_transaction_date_label=0x7f0903a0;

    public static final int tv_transaction_id=0x7f0903a1;

    public static final int tv_transaction_slip_title=0x7f0903a2;

    public static final int tv_vendor_response=0x7f0903a3;

    public static final int txnidTextView=0x7f0903a4;

    public static final int upi=0x7f0903a9;

    public static final int upi_amount=0x7f0903aa;

    public static final int upi_count=0x7f0903ab;

    public static final int upi_layout=0x7f0903ac;

    public static final int upipayout=0x7f0903ad;

    public static final int uploadButton=0x7f0903ae;

    public static final int user_icon=0x7f0903b0;

    public static final int utrnoTextView=0x7f0903b1;

    public static final int verify_button=0x7f0903b2;

    public static final int viaTextView=0x7f0903b5;

    public static final int view_pager=0x7f0903b7;

    public static final int visit_website=0x7f0903bf;

    public static final int wallet_balance_text_view=0x7f0903c0;

    public static final int water=0x7f0903c1;

    public static final int web_view=0x7f0903c2;

    public static final int whatsapp_support=0x7f0903c4;

    private id() {}
  }

  public static final class layout {
    public static final int account_dmt_item=0x7f0c001c;

    public static final int account_list_item=0x7f0c001d;

    public static final int activity_add_account=0x7f0c001e;

    public static final int activity_add_dmt_account=0x7f0c001f;

    public static final int activity_add_dmt_new=0x7f0c0020;

    public static final int activity_add_new_payout_account=0x7f0c0021;

    public static final int activity_add_new_payout_account_first=0x7f0c0022;

    public static final int activity_agent_rec=0x7f0c0023;

    public static final int activity_agentpay=0x7f0c0024;

    public static final int activity_all_failed=0x7f0c0025;

    public static final int activity_all_pending=0x7f0c0026;

    public static final int activity_all_refunded=0x7f0c0027;

    public static final int activity_all_report=0x7f0c0028;

    public static final int activity_all_reversed=0x7f0c0029;

    public static final int activity_all_success=0x7f0c002a;

    public static final int activity_bill_pay=0x7f0c002b;

    public static final int activity_broadband=0x7f0c002c;

    public static final int activity_broadbandrec=0x7f0c002d;

    public static final int activity_change_password=0x7f0c002e;

    public static final int activity_change_tpin=0x7f0c002f;

    public static final int activity_cms=0x7f0c0030;

    public static final int activity_cms_report=0x7f0c0031;

    public static final int activity_credit_card=0x7f0c0032;

    public static final int activity_credit_rec=0x7f0c0033;

    public static final int activity_dashboard=0x7f0c0034;

    public static final int activity_dmt=0x7f0c0035;

    public static final int activity_dmt_payment=0x7f0c0036;

    public static final int activity_dmt_rec=0x7f0c0037;

    public static final int activity_dmt_recipt=0x7f0c0038;

    public static final int activity_dmt_second=0x7f0c0039;

    public static final int activity_dmtreport=0x7f0c003a;

    public static final int activity_dth=0x7f0c003b;

    public static final int activity_dthrec=0x7f0c003c;

    public static final int activity_electricity=0x7f0c003d;

    public static final int activity_electricityrec=0x7f0c003e;

    public static final int activity_emibill=0x7f0c003f;

    public static final int activity_emirec=0x7f0c0040;

    public static final int activity_exchange_fund=0x7f0c0041;

    public static final int activity_fastag=0x7f0c0042;

    public static final int activity_fastag_rec=0x7f0c0043;

    public static final int activity_fastagpay=0x7f0c0044;

    public static final int activity_forget_password_otp=0x7f0c0045;

    public static final int activity_forgot_password_change=0x7f0c0046;

    public static final int activity_forgrt_password_change=0x7f0c0047;

    public static final int activity_fund_request_report=0x7f0c0048;

    public static final int activity_gas_bill=0x7f0c0049;

    public static final int activity_gasrec=0x7f0c004a;

    public static final int activity_insurance_bill=0x7f0c004b;

    public static final int activity_insurancerec=0x7f0c004c;

    public static final int activity_landline_bill=0x7f0c004d;

    public static final int activity_landlinerec=0x7f0c004e;

    public static final int activity_login=0x7f0c004f;

    public static final int activity_main=0x7f0c0050;

    public static final int activity_mobile=0x7f0c0051;

    public static final int activity_mobile_rec=0x7f0c0052;

    public static final int activity_municipal_taxes=0x7f0c0053;

    public static final int activity_municipalrec=0x7f0c0054;

    public static final int activity_my_commission=0x7f0c0055;

    public static final int activity_need=0x7f0c0056;

    public static final int activity_network_reports=0x7f0c0057;

    public static final int activity_pay_fund_request=0x7f0c0058;

    public static final int activity_pay_out=0x7f0c0059;

    public static final int activity_pay_out_one=0x7f0c005a;

    public static final int activity_pay_out_two=0x7f0c005b;

    public static final int activity_pay_request=0x7f0c005c;

    public static final int activity_payment=0x7f0c005d;

    public static final int activity_payment_rever=0x7f0c005e;

    public static final int activity_payout_first=0x7f0c005f;

    public static final int activity_payout_payment=0x7f0c0060;

    public static final int activity_payout_payment_first=0x7f0c0061;

    public static final int activity_payout_reports=0x7f0c0062;

    public static final int activity_payout_second=0x7f0c0063;

    public static final int activity_portrait_capture=0x7f0c0064;

    public static final int activity_profile=0x7f0c0065;

    public static final int activity_qr_code_genrate=0x7f0c0066;

    public static final int activity_receipt=0x7f0c0067;

    public static final int activity_receipt_first=0x7f0c0068;

    public static final int activity_recharge_plans=0x7f0c0069;

    public static final int activity_recharge_report=0x7f0c006a;

    public static final int activity_register_page=0x7f0c006b;

    public static final int activity_reports=0x7f0c006c;

    public static final int activity_request=0x7f0c006d;

    public static final int activity_revers_pay=0x7f0c006e;

    public static final int activity_splash=0x7f0c006f;

    public static final int activity_statement=0x7f0c0070;

    public static final int activity_terms_of_use=0x7f0c0071;

    public static final int activity_testing=0x7f0c0072;

    public static final int activity_transaction_success=0x7f0c0073;

    public static final int activity_upiadd_account=0x7f0c0074;

    public static final int activity_upicollection_report=0x7f0c0075;

    public static final int activity_upipayment=0x7f0c0076;

    public static final int activity_upipayout=0x7f0c0077;

    public static final int activity_upipayout_rrc=0x7f0c0078;

    public static final int activity_water_bill=0x7f0c0079;

    public static final int activity_waterrec=0x7f0c007a;

    public static final int activity_web_view=0x7f0c007b;

    public static final int activity_welcome=0x7f0c007c;

    public static final int commission_list_item=0x7f0c007d;

    public static final int custom_keyboard=0x7f0c007f;

    public static final int dialog_account_verify=0x7f0c008f;

    public static final int dialog_bank_search=0x7f0c0090;

    public static final int dialog_confirm_payout=0x7f0c0091;

    public static final int dialog_dmt_otp=0x7f0c0092;

    public static final int dialog_forgot_pass=0x7f0c0093;

    public static final int dialog_otp=0x7f0c0094;

    public static final int dialog_search=0x7f0c0095;

    public static final int dialog_search_mobile=0x7f0c0096;

    public static final int dialog_search_operator=0x7f0c0097;

    public static final int dialog_search_provider=0x7f0c0098;

    public static final int dialog_tpin=0x7f0c0099;

    public static final int dialog_verify_beneficiary=0x7f0c009a;

    public static final int fragment_home=0x7f0c009c;

    public static final int item_bank=0x7f0c009f;

    public static final int item_bank_list=0x7f0c00a0;

    public static final int item_fund_request=0x7f0c00a1;

    public static final int item_recharge_plan=0x7f0c00a2;

    public static final int item_upipayout=0x7f0c00a3;

    public static final int list_item_dmt=0x7f0c00a4;

    public static final int list_item_dth_provider=0x7f0c00a5;

    public static final int list_item_fastag=0x7f0c00a6;

    public static final int list_item_operator=0x7f0c00a7;

    public static final int list_item_statement=0x7f0c00a8;

    public static final int list_item_upi=0x7f0c00a9;

    public static final int list_item_user=0x7f0c00aa;

    public static final int list_item_usert=0x7f0c00ab;

    public static final int nav_header=0x7f0c00df;

    public static final int spinner_item=0x7f0c00ea;

    public static final int welcome_slide1=0x7f0c00ec;

    public static final int welcome_slide2=0x7f0c00ed;

    public static final int welcome_slide3=0x7f0c00ee;

    private layout() {}
  }

  public static final class menu {
    public static final int nav_menu=0x7f0e0000;

    private menu() {}
  }

  public static final class mipmap {
    public static final int ic_launcher=0x7f0f0000;

    public static final int ic_launcher_foreground=0x7f0f0001;

    public static final int ic_launcher_round=0x7f0f0002;

    private mipmap() {}
  }

  public static final class raw {
    public static final int be=0x7f110000;

    public static final int loding=0x7f110001;

    public static final int one=0x7f110002;

    public static final int second=0x7f110003;

    public static final int three=0x7f110004;

    public static final int zero=0x7f110005;

    private raw() {}
  }

  public static final class string {
    public static final int app_name=0x7f12001c;

    public static final int close_nav=0x7f120030;

    public static final int hello_blank_fragment=0x7f120038;

    public static final int next=0x7f1200a9;

    public static final int open_nav=0x7f1200aa;

    public static final int play_again=0x7f1200b0;

    public static final int play_again_desc=0x7f1200b1;

    public static final int select_bank=0x7f1200b6;

    public static final int skip=0x7f1200b9;

    public static final int slide_1_desc=0x7f1200ba;

    public static final int slide_1_title=0x7f1200bb;

    public static final int slide_2_desc=0x7f1200bc;

    public static final int slide_2_title=0x7f1200bd;

    public static final int slide_3_desc=0x7f1200be;

    public static final int slide_3_title=0x7f1200bf;

    public static final int slide_4_desc=0x7f1200c0;

    public static final int slide_4_title=0x7f1200c1;

    public static final int start=0x7f1200c2;

    public static final int title_activity_welcome=0x7f1200c4;

    private string() {}
  }

  public static final class style {
    public static final int Base_Theme_AYINDIANPAY=0x7f13004b;

    public static final int CardView_=0x7f130121;

    public static final int DialogAnimation=0x7f130124;

    public static final int EditTextStyle=0x7f130125;

    public static final int SpinnerStyle=0x7f130197;

    public static final int TextLabel=0x7f130210;

    public static final int Theme_AYINDIANPAY=0x7f130211;

    private style() {}
  }

  public static final class xml {
    public static final int backup_rules=0x7f150000;

    public static final int data_extraction_rules=0x7f150001;

    public static final int file_paths=0x7f150002;

    public static final int network_security_config=0x7f150003;

    private xml() {}
  }
}
