/*
 * Stores the connection data of one server as a Realm row. Each field has a getter and setter
 * because a managed instance keeps its values in the Realm and reaches them through the proxy's
 * overridden accessors, so other code must use the accessors rather than the fields, and setters
 * on a managed object need an open write transaction.
 */
package com.lorvilio.dguard_android.model;

import io.realm.RealmObject;

/**
 * A stored server. Managed instances are io.realm.ServidorRealmProxy, whose accessors read and
 * write the Realm row.
 */
public class Servidor extends RealmObject {

    private String cod_servidor;
    private String id;
    private String enderecoIp;
    private String login;
    private String nome;
    private String senha;
    private String sistemaOem;
    private String host;
    /**
     * Reads 0 until a port is set.
     */
    private int porta;
    /**
     * False until set, as for any boolean field.
     */
    private boolean redirecionador;

    public String getCod_servidor() {
        return cod_servidor;
    }

    public void setCod_servidor(String cod_servidor) {
        this.cod_servidor = cod_servidor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEnderecoIp() {
        return enderecoIp;
    }

    public void setEnderecoIp(String enderecoIp) {
        this.enderecoIp = enderecoIp;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getSistemaOem() {
        return sistemaOem;
    }

    public void setSistemaOem(String sistemaOem) {
        this.sistemaOem = sistemaOem;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPorta() {
        return porta;
    }

    public void setPorta(int porta) {
        this.porta = porta;
    }

    public boolean isRedirecionador() {
        return redirecionador;
    }

    public void setRedirecionador(boolean redirecionador) {
        this.redirecionador = redirecionador;
    }
}
