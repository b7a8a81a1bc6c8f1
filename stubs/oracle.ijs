<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
<!-- Stand-in connection file of the host program: an Oracle database on this machine (no server runs here). -->
<properties>
    <entry key="schema.id">S1</entry>
    <entry key="database.driver">oracle.jdbc.driver.OracleDriver</entry>
    <entry key="database.url">jdbc:oracle:thin:@127.0.0.1:1521:ORCL</entry>
</properties>
