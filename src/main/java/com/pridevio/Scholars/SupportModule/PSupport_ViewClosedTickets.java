package com.pridevio.Scholars.SupportModule;

/** The student's closed support tickets, listed as PSupport_ViewOpenTickets lists the open ones. */
public class PSupport_ViewClosedTickets extends PSupport_ViewOpenTickets {
    public PSupport_ViewClosedTickets() {
        view = "CLOSED";
    }
}
