/*
 * Declares the Retrofit endpoints the app calls for wallet balance, bill payment, recharge, fund
 * requests, login, registration, money transfer, payouts and statements; Retrofit builds the
 * implementation from the annotations. Each method only creates a Call, nothing is sent until the
 * caller executes or enqueues it, and a Call runs once, so a retry needs clone(). Most methods
 * take the Authorization header value as their first argument, so the caller passes the token on
 * every request. Several methods share one path (api/transaction, api/pdmt/transaction/kyc,
 * api/payout-api, api/service/statement) and differ only in their fields, so the type value the
 * caller passes is what tells the server which action to run.
 */
package com.evleria.humaypay;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Methods hold no state; the Retrofit instance that creates this interface supplies the base URL
 * and the converters that turn each response body into the declared result type.
 */
public interface AuthService {




    // GET: Fetch user wallet balance
    @GET("api/getbalance/{userid}")
    Call<UserWalletResponse> fetchUserWallet(
            @Header("Authorization") String authHeader,
            @Path("userid") String userId
    );

    // POST: the server checks the TPIN; a match clears this token's next payment
    @FormUrlEncoded
    @POST("api/getbalance/{userid}")
    Call<UserWalletResponse> verifyTpin(
            @Header("Authorization") String authHeader,
            @Path("userid") String userId,
            @Field("tpin") String tpin
    );


    //bill pay
    @GET("api/billpay/getprovider/electricity")
    Call<ElectricResponse> getElectricityProviders(@Header("Authorization") String authHeader);

    /**
     * The category segment is sent exactly as written, capital L included; the provider paths mix
     * capitalized and lowercase categories, so each string must stay as shown.
     */
    @GET("api/billpay/getprovider/Landline")
    Call<LandlineResponse> getLandlineProviders(@Header("Authorization") String authHeader);

    @GET("api/billpay/getprovider/water")
    Call<WaterResponse> getWaterProviders(@Header("Authorization") String authHeader);

    @GET("api/billpay/getprovider/gas")
    Call<GasResponse> getGasProviders(@Header("Authorization") String authHeader);

    /**
     * Like the other provider lookups, only the token travels with this request; no user id or
     * other parameter is sent.
     */
    @GET("api/billpay/getprovider/Municipality")
    Call<MunicipalityResponse> getMunicipalityProviders(@Header("Authorization") String authHeader);

    @GET("api/billpay/getprovider/Broadband")
    Call<BroadbandResponse> getBroadbandProviders(@Header("Authorization") String authHeader);

    @GET("api/billpay/getprovider/emi")
    Call<EmiResponse> getEmiProviders(@Header("Authorization") String authHeader);

    /**
     * Insurance is the last provider category; each category has its own response type, so callers
     * cannot reuse one parser across these calls.
     */
    @GET("api/billpay/getprovider/insurance")
    Call<InsuranceResponse> getInsuranceProviders(@Header("Authorization") String authHeader);

    /**
     * Each text value must be wrapped by the caller as a RequestBody part; a null part is skipped
     * by Retrofit and left out of the body rather than sent empty.
     */
    @Multipart
    @POST("api/billpay/validate")
    Call<BillValidationResponse> validateBill(
            @Header("Authorization") String token,
            @Part("number") RequestBody number,
            @Part("mobile") RequestBody mobile,
            @Part("operator") RequestBody operator
    );

    /**
     * Sends the same number, mobile and operator parts as validateBill, plus amount and user_id;
     * Retrofit writes the parts in parameter order.
     */
    @Multipart
    @POST("api/billpay/request/send")
    Call<BillPayResponse> sendBillPayRequest(
            @Header("Authorization") String token,
            @Part("amount") RequestBody amount,
            @Part("mobile") RequestBody mobile,
            @Part("operator") RequestBody operator,
            @Part("user_id") RequestBody userId,
            @Part("number") RequestBody number
    );


    //fund request
    @GET("api/fundrequest")
    Call<FundRequestResponse> getFundRequest(
            @Header("Authorization") String token,
            @Query("type") String type,
            @Query("user_id") String userId
    );

    @Multipart
    @POST("api/fundrequest")
    Call<FundRequestResponse> addFundRequest(
            @Header("Authorization") String authToken,
            @Part("type") RequestBody type,
            @Part("user_id") RequestBody userId,
            @Part("fundbank_id") RequestBody fundbankId,
            @Part("amount") RequestBody amount,
            @Part("paymode") RequestBody paymode,
            @Part("paydate") RequestBody paydate,
            @Part("ref_no") RequestBody refNo,
            @Part MultipartBody.Part refImage
    );

    //login and logout
    @FormUrlEncoded
    @POST("api/android/auth")
    Call<LoginResponse> login(
            @Field("mobile") String mobile,
            @Field("password") String password,
            @Field("otp") String otp
    );


    /**
     * A plain GET carrying only the token; nothing here clears the token on the device, so that is
     * up to the caller.
     */
    @GET("api/logout")
    Call<LogoutResponse> logout(
            @Header("Authorization") String authToken
    );


    //Register
    @Multipart
    @POST("api/register")
    Call<RegisterResponse> register(
            @Header("Authorization") String token,
            @Part("user_id") RequestBody userId,
            @Part("mobile") RequestBody mobile,
            @Part("aadhaar") RequestBody aadhaar,
            @Part MultipartBody.Part selfie,
            @Part("name") RequestBody name,
            @Part("email") RequestBody email,
            @Part("dob") RequestBody dob,
            @Part("city") RequestBody city,
            @Part("shopname") RequestBody shopname,
            @Part("pincode") RequestBody pincode,
            @Part("state") RequestBody state,
            @Part("address") RequestBody address,
            @Part("pan") RequestBody pan,
            @Part MultipartBody.Part panFile,
            @Part("role") RequestBody role
    );

    //all data for status
    @GET("api/analyticsdashboard/{user_id}")
    Call<AnalyticsResponse> getDashboardData(
            @Header("Authorization") String authToken,
            @Path("user_id") String userId
    );


    //recharge
    @GET("api/recharge/mobile")
    Call<ApiResponse> getProviders(
            @Header("Authorization") String authToken
    );

    /**
     * The path has no api/ prefix, so it resolves directly under the base URL; the int operatorId
     * is written as decimal text, so 12 gives plans/12.
     */
    @GET("plans/{operatorId}")
    Call<RechargePlansResponse> getRechargePlans(
            @Header("Authorization") String authToken,
            @Path("operatorId") int operatorId
    );

    /**
     * Unlike the form methods, the whole RechargeRequest is the body and is serialized by the
     * converter the Retrofit instance was built with; makeDTHRecharge posts to this same path with
     * a DTHRechargeRequest body.
     */
    @POST("api/recharge/payment")
    Call<RechargeResponse> makeRecharge(
            @Header("Authorization") String authToken,
            @Body RechargeRequest request
    );


    //DTH recharge



    // ✅ Fetch DTH Providers
    @GET("api/recharge/dth")
    Call<ProvidersResponse> getDTHProviders(
            @Header("Authorization") String authHeader
    );

    // ✅ Make Recharge
    @POST("api/recharge/payment")
    Call<DTHRechargeResponse> makeDTHRecharge(
            @Header("Authorization") String authHeader,
            @Body DTHRechargeRequest requestBody
    );


//CreditCard

    @Multipart
    @POST("api/cc/pay/bill")
    Call<CreditCardResponse> payBill(
            @Header("Authorization") String authHeader,
            @Part("name") okhttp3.RequestBody name,
            @Part("number") okhttp3.RequestBody number,
            @Part("card_number") okhttp3.RequestBody cardNumber,
            @Part("amount") okhttp3.RequestBody amount,
            @Part("biller") okhttp3.RequestBody biller,
            @Part("user_id") okhttp3.RequestBody userId
    );



     // Fastag



    // ✅ Fetch FasTag Providers
    @GET("api/fastag/pay/view")
    Call<FastagProvidersResponse> getFastagProviders(
            @Header("Authorization") String authToken
    );

    // ✅ Pay FasTag
    @Multipart
    @POST("api/fastag/pay/bill")
    Call<FastagPaymentResponse> payFastagBill(
            @Header("Authorization") String accessToken,
            @Part("number") RequestBody fastagNumber,
            @Part("mobile") RequestBody mobile,
            @Part("operator") RequestBody operator,
            @Part("user_id") RequestBody userId,
            @Part("amount") RequestBody amount
    );




    //DMT
    @FormUrlEncoded
    @POST("api/transaction")
    Call<BankResponse> getBanks(@Header("Authorization") String authToken, @Field("user_id") String userId , @Field("type") String type);

    /**
     * One of the calls sharing api/pdmt/transaction/kyc; with only mobile and type sent, the type
     * value alone selects the server action.
     */
    @FormUrlEncoded
    @POST("api/pdmt/transaction/kyc")
    Call<VerifyResponse> verifyMobile(@Header("Authorization") String authToken, @Field("mobile") String mobile, @Field("type") String type);

    /**
     * Shares api/transaction with getBanks; amount and account go as text fields, so the caller
     * formats the amount string and no numeric check happens here.
     */
    @FormUrlEncoded
    @POST("api/transaction")
    Call<TransactionResponse> processTransaction(
            @Header("Authorization") String authToken,
            @Field("user_id") String userId,
            @Field("type") String type,
            @Field("amount") String amount,
            @Field("account") String account,
            @Field("mode") String mode
    );

    /**
     * The bene-prefixed values are posted under exactly these keys; a null String field is left
     * out of the form by Retrofit rather than sent as an empty value.
     */
    @FormUrlEncoded
    @POST("api/pdmt/transaction/kyc")
    Call<AddDmtAccountResponse> addBeneficiary(
            @Header("Authorization") String authToken,
            @Field("user_id") String userId,
            @Field("mobile") String mobile,
            @Field("type") String type,
            @Field("benebank") String benebank,
            @Field("beneifsc") String beneifsc,
            @Field("beneaccount") String beneaccount,
            @Field("benename") String benename
    );

    /**
     * processDMTTransaction below sends these same fields plus otp and stateresp; this call sends
     * neither, and the two also parse into different response types.
     */
    @FormUrlEncoded
    @POST("api/pdmt/transaction/kyc")
    Call<TransactionDMTResponse> processDMTTransaction(
            @Header("Authorization") String authToken,
            @Field("user_id") String userId,
            @Field("mobile") String mobile,
            @Field("type") String type,
            @Field("amount") String amount,
            @Field("name") String name,
            @Field("benebank") String benebank,
            @Field("beneifsc") String beneifsc,
            @Field("beneaccount") String beneaccount,
            @Field("benename") String benename,
            @Field("mode") String mode,
            @Field("beneid") String beneid
    );

    /**
     * Differs from processDMTTransaction only by the otp and stateresp fields and the response
     * type; the names differ by one extra T, so check which one a caller uses.
     */
    @FormUrlEncoded
    @POST("api/pdmt/transaction/kyc")
    Call<TransactionDMTTwoResponse> processDMTTTransaction(
            @Header("Authorization") String authToken,
            @Field("user_id") String userId,
            @Field("mobile") String mobile,
            @Field("type") String type,
            @Field("amount") String amount,
            @Field("name") String name,
            @Field("benebank") String benebank,
            @Field("beneifsc") String beneifsc,
            @Field("beneaccount") String beneaccount,
            @Field("benename") String benename,
            @Field("otp") String otp,
            @Field("mode") String mode,
            @Field("stateresp") String stateresp,
            @Field("beneid") String beneid
    );

    // ✅ Delete Beneficiary
    @FormUrlEncoded
    @POST("api/pdmt/transaction/kyc")
    Call<DeleteDMTBenResponse> deleteDMTBen(
            @Header("Authorization") String token,
            @Field("mobile") String mobile,
            @Field("type") String type,
            @Field("beneid") String beneId
    );

    // ✅ Verify Beneficiary
    @FormUrlEncoded
    @POST("api/pdmt/transaction/kyc")
    Call<VerifyDMTBenResponse> verifyDMTBen(
            @Header("Authorization") String token,
            @Field("mobile") String mobile,
            @Field("type") String type,
            @Field("bankid") String bankId,
            @Field("benebank") String beneBank,
            @Field("beneifsc") String beneIfsc,
            @Field("beneaccount") String beneAccount,
            @Field("benename") String beneName,
            @Field("user_id") String userId
    );

    // Fetch UPI payout data
    @GET("api/fund/upipayout/{user_id}")
    Call<UPIPayoutResponse> getUPIPayoutData(
            @Header("Authorization") String authToken,
            @Path("user_id") String userId
    );

    // Add UPI account
    @Multipart
    @POST("api/fund/upipayout/add")
    Call<UPIPayoutAddResponse> addUPIAccount(
            @Header("Authorization") String authToken,
            @Part("user_id") RequestBody userId,
            @Part("vpa") RequestBody upiId,
            @Part("mobile") RequestBody mobile,
            @Part("name") RequestBody name
    );

    // DMT UPI delete
    @FormUrlEncoded
    @POST("api/transaction")
    Call<UPIPayoutVerifyBankResponse> upidelet(
            @Header("Authorization") String authToken,
            @Field("user_id") String userId,
            @Field("type") String type,
            @Field("beneid") String beneId
    );

    //UPI verify
    @FormUrlEncoded
    @POST("api/transaction")
    Call<UPIPayoutVerifyBankResponse> upiVerify(
            @Header("Authorization") String authToken,
            @Field("user_id") String userId,
            @Field("type") String type,
            @Field("beneid") String beneId
    );

    // Banks for DMT Load Money
    @FormUrlEncoded
    @POST("api/transaction")
    Call<AccountListResponse> getBankList(
            @Header("Authorization") String authToken,
            @Field("user_id") String userId,
            @Field("type") String type
    );

    // Add Bank Account for DMT Load Money
    @FormUrlEncoded
    @POST("api/transaction")
    Call<AccountListResponse> addBankAccount(
            @Header("Authorization") String authToken,
            @Field("user_id") String userId,
            @Field("type") String type,
            @Field("name") String name,
            @Field("account") String account,
            @Field("bank") String bank,
            @Field("ifsc") String ifsc,
            @Field("mobile") String mobile
    );

    // Account List for DMT Load Money
    @FormUrlEncoded
    @POST("api/transaction")
    Call<AccountListResponse> getAccountList(
            @Header("Authorization") String authToken,
            @Field("user_id") String userId,
            @Field("type") String type
    );

    // Delete Bank Account for DMT Load Money
    @FormUrlEncoded
    @POST("api/transaction")
    Call<PayoutVerifyBankResponse> payoutDeletBankAccount(
            @Header("Authorization") String authToken,
            @Field("user_id") String userId,
            @Field("type") String type,
            @Field("accountno") String accountNo
    );

    // Verify Bank Account for DMT Load Money
    @FormUrlEncoded
    @POST("api/transaction")
    Call<PayoutVerifyBankResponse> payoutVerifyBankAccount(
            @Header("Authorization") String authToken,
            @Field("user_id") String userId,
            @Field("type") String type,
            @Field("accountno") String accountNo
    );

    // Initiate DMT Load Money Transaction
    @Multipart
    @POST("api/transaction")
    Call<TransactionUpiResponse> performTransaction(
            @Header("Authorization") String authToken,
            @Part("user_id") RequestBody userId,
            @Part("type") RequestBody type,
            @Part("beneid") RequestBody beneId,
            @Part("amount") RequestBody amount
    );

    // Transaction Statement for DMT Load Money
    @FormUrlEncoded
    @POST("api/service/statement")
    Call<UPIResponse> getSStatement(
            @Header("Authorization") String authToken,
            @Field("user_id") String userId,
            @Field("type") String type
    );



    //STatement

    @FormUrlEncoded
    @POST("api/service/statement")
    Call<StatementResponse> getstatement(
            @Header("Authorization") String token,
            @Field("user_id") String userId,
            @Field("type") String type
    );

    //serive statement DMT

    @FormUrlEncoded
    @POST("api/service/statement")
    Call<DMTResponse> getStatement(
            @Header("Authorization") String token,
            @Field("user_id") String userId,
            @Field("type") String type
    );
    // Perform KYC PDMT
    @FormUrlEncoded
    @POST("api/pdmt/transaction/kyc")
    Call<PdmtTransactionResponse> performPdmtTransaction(
            @Header("Authorization") String authToken,
            @Field("user_id") String userId,
            @Field("type") String type,
            @Field("piddata") String pidData,
            @Field("aadharno") String aadharNo,
            @Field("mobile") String mobile
    );



    /**
     * Overloads the getBankList above that posts user_id and type to api/transaction; this one is
     * a GET to api/pdmt/kyc with only the token, and Java tells the two apart by argument count
     * and types.
     */
    @GET("api/pdmt/kyc")
    Call<BankListResponse> getBankList(@Header("Authorization") String authToken);

    /**
     * Requests with GET and passes mobile and type as query parameters, while changePassword posts
     * to the same path as a form; a null query value is dropped from the URL. The parameter is
     * named apiKey but is still sent as the Authorization header.
     */
    @GET("api/android/forget")
    Call<PasswordOTPSentResponse> forgotPasswordOTPGenerate(
            @Header("Authorization") String apiKey,
            @Query("mobile") String mobile,
            @Query("type") String type
    );


    // Change password
    @FormUrlEncoded
    @POST("api/android/forget")
    Call<ChangePasswordResponse> changePassword(
            @Header("Authorization") String apiKey,
            @Field("mobile") String mobile,
            @Field("type") String type,
            @Field("password") String password,
            @Field("token") String token
    );

    /**
     * The result type is org.json's JSONObject rather than a model class, so Retrofit can only
     * create this method if the instance has a converter able to produce that type.
     */
    @FormUrlEncoded
    @POST("api/changecredential")
    Call<JSONObject> changeCredential(
            @Header("Authorization") String apiKey,
            @Field("id") String userId,
            @Field("old") String oldId,
            @Field("new") String newId,
            @Field("type") String type
    );



    /**
     * Only the token is sent; no user id travels with this request.
     */
    @GET("api/getcommission")
    Call<CommissionResponse> getCommission(
            @Header("Authorization") String token
    );


    /**
     * The one call with neither a header nor any parameter; like plans/, its path has no api/
     * prefix.
     */
    @GET("notice")
    Call<NoticeResponse> getNotice();


    /**
     * Retrofit rejects a null user_id when it builds the request, because a path value may not be
     * null, so the caller must have the id first.
     */
    @GET("api/fund/tr/{user_id}")
    Call<AgentResponse> getUserData(@Header("Authorization") String token, @Path("user_id") String userId);

    /**
     * Posts to api/fundtransaction, not api/transaction; id is a field separate from user_id, and
     * amount is caller-formatted text.
     */
    @FormUrlEncoded
    @POST("api/fundtransaction")
    Call<AgentpayResponse> transferAmount(@Header("Authorization") String token,
                                          @Field("user_id") String userId,
                                          @Field("type") String type,
                                          @Field("remark") String remark,
                                          @Field("amount") String amount,
                                          @Field("id") String id);

    @POST("api/payoutbeneficiaries")
    @FormUrlEncoded
    Call<NewPayoutResponse> getBeneficiaries(@Field("mobile") String mobile);

    /**
     * First of the api/payout-api calls; makePayout, deleteBeneficiary, addPayoutAccount and
     * verifyBeneficiary share the path and are told apart by the type field.
     */
    @FormUrlEncoded
    @POST("api/payout-api")
    Call<PayoutPaymentResponse> makePayout(
            @Header("Authorization") String token,
            @Field("type") String type,
            @Field("beneficiary_id") String beneficiaryId,
            @Field("user_id") String userId,
            @Field("amount") String amount
    );

    /**
     * No header is sent, and beneficiaryId is an int written as decimal text, whereas makePayout
     * and verifyBeneficiary take the id as a String.
     */
    @FormUrlEncoded
    @POST("api/payout-api")
    Call<DeleteResponse> deleteBeneficiary(@Field("type") String type, @Field("beneficiary_id") int beneficiaryId);


    /**
     * Sends the account values under the keys account_number, ifsc_code and bank_name, unlike the
     * account, ifsc and bank keys used by addBankAccount on api/transaction.
     */
    @FormUrlEncoded
    @POST("api/payout-api")
    Call<PayoutResponse> addPayoutAccount(
            @Header("Authorization") String token,
            @Field("type") String type,
            @Field("user_id") String userId,
            @Field("mobile") String mobile,
            @Field("account_number") String accountNumber,
            @Field("ifsc_code") String ifscCode,
            @Field("bank_name") String bankName,
            @Field("name") String name);

    /**
     * Like deleteBeneficiary, this call carries no Authorization header; the beneficiary id here
     * is a String.
     */
    @FormUrlEncoded
    @POST("api/payout-api")
    Call<NewVerifyResponse> verifyBeneficiary(@Field("type") String type, @Field("beneficiary_id") String beneficiaryId, @Field("user_id") String userId);

    /**
     * Sends only user_id along with the Authorization header.
     */
    @FormUrlEncoded
    @POST("api/airtelcms/transaction")
    Call<TransactionCmsResponse> makeTransaction(@Header("Authorization") String authorization,
                                                 @Field("user_id") String userId);


}
