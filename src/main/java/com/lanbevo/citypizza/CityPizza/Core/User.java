/*
 * A serializable holder of a user's profile, session token, role, delivery point and balances. The
 * profile is filled in by initData, and registration is handed to CityGram along with this object.
 */
package com.lanbevo.citypizza.CityPizza.Core;

import android.content.Context;

import com.lanbevo.citypizza.CityPizza.Model.PuntoConsegna;

import java.io.Serializable;

/**
 * The app's user: the logged one (Utility.getUserLogged), one being registered, or an anonymous
 * one (kiosk and contactless orders).
 */
public class User implements Serializable {
    public String id;
    public String nome;
    public String cognome;
    public String email;
    public String phone;
    public String address;
    public String role = "";
    public String token = "";
    public String idLocali = "";
    public PuntoConsegna puntoConsegna;
    /**
     * Coins and credit start at zero until they are set from elsewhere.
     */
    public int coins = 0;
    public Double credito = 0.0;

    /**
     * Each call replaces the delivery point with a new object, keeping only its id and name.
     */
    public void initData(String id, String nome, String email, String token, String role, String phone, String cognome, String address, String idPuntoConsegna, String nomePuntoConsegna) {
        this.id = id;
        this.nome = nome;
        this.email = email;
        this.token = token;
        this.role = role;
        this.phone = phone;
        this.cognome = cognome;
        this.address = address;
        puntoConsegna = new PuntoConsegna();
        puntoConsegna.id = idPuntoConsegna;
        puntoConsegna.nome = nomePuntoConsegna;
    }

    public void registrati(String pwd, Context ctx) {
        // Passes this user and the password on; the result of the registration is handled inside
        // CityGram.
        new CityGram().registraUtente(this, pwd, ctx);
    }
}
