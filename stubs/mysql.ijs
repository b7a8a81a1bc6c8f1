<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
<!-- Stand-in connection file of the host program: database t2p of the MariaDB server on this machine. -->
<properties>
    <entry key="schema.id">S1</entry>
    <entry key="database.driver">com.mysql.jdbc.Driver</entry>
    <entry key="database.url">jdbc:mysql://127.0.0.1:3306/t2p?useSSL=false</entry>
</properties>
