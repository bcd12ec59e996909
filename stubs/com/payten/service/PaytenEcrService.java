/*
 * Stand-in for the Payten ECR service (com.payten.service.PaytenEcrService), the card reader
 * service of Castles Saturn terminals, with the stand-in card in its SAM slot (standin.PsamSlot).
 * It answers the "command" action that PaytenAposAidlDriver sends: the APDU in request.commands.apdu
 * goes to the card, and response.commands.apdu holds the reply in Base64 with the result
 * "successful", or "card_not_present" when no card answers. The host binds it where the app binds
 * the terminal's service.
 */
package com.payten.service;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Base64;

import standin.PsamSlot;

public class PaytenEcrService extends PaytenAidlInterface.Stub {

    @Override
    public String ecrResponse(String request) {
        JsonObject command = JsonParser.parseString(request).getAsJsonObject().getAsJsonObject("request")
                .getAsJsonObject("commands").getAsJsonObject("apdu");
        JsonObject apdu = new JsonObject();
        try {
            apdu.addProperty("data", Base64.getEncoder().encodeToString(
                    PsamSlot.transmit(Base64.getDecoder().decode(command.get("data").getAsString()))));
            apdu.addProperty("result", "successful");
        } catch (IOException e) {
            apdu.addProperty("result", "card_not_present");
        }
        JsonObject commands = new JsonObject();
        commands.add("apdu", apdu);
        JsonObject response = new JsonObject();
        response.add("commands", commands);
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        return answer.toString();
    }
}
