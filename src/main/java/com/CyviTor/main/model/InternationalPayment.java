/*
 * Choices for one international top-up: networks, each with its ticket amounts, plus which network
 * and which ticket start selected. The lists start empty, so when the data omits them they read as
 * empty rather than null.
 */
package com.CyviTor.main.model;

import java.util.ArrayList;

/**
 * Networks and amounts offered for an international top-up destination (Gson from CHECK_FOR_INTER data).
 */
public class InternationalPayment {
    private ArrayList<Network> networks = new ArrayList<>();
    /**
     * Index into networks; stays 0 when the data gives none.
     */
    private int selectedNetwork;

    public ArrayList<Network> getNetworks() { return networks; }
    public int getSelectedNetworkNum() { return selectedNetwork; }

    public static class Network {
        private String id;
        private String name;
        private int selectedTicket;
        private ArrayList<Ticket> tickets = new ArrayList<>();

        public String getId() { return id; }
        public ArrayList<Ticket> getTickets() { return tickets; }
        public int getSelectedTicketNum() { return selectedTicket; }

        /**
         * The name is the display text wherever a Network is shown through toString(), as an
         * ArrayAdapter does.
         */
        @Override
        public String toString() {
            return name;
        }

        public static class Ticket {
            private String amount;

            public String getAmount() { return amount; }

            @Override
            public String toString() {
                return amount;
            }
        }
    }
}
