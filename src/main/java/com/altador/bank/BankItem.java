/*
 * Gson target for the withdrawal history reply: a status, a message and a list of rows, all of
 * whose fields are strings.
 */
package com.altador.bank;

import java.util.ArrayList;

public class BankItem {

    public String status = "";
    public String message = "";

    public ArrayList<BankItem.Content> content = new ArrayList<>();

    public class Content {
        public String id,
                user_id, amount,
                remark,
                beneficiary_name,
                account_number,
                ifsc_code,
                bank_name,
                date,
                status;
    }
}
