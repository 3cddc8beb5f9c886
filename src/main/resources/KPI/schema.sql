-- The tables that DbConnection and the queries of serverDetails.xml read.
CREATE DATABASE IF NOT EXISTS kpi;
USE kpi;
-- A server's blades, each with its own server id.
CREATE TABLE IF NOT EXISTS server (
	server_id INT NOT NULL PRIMARY KEY,
	server_name VARCHAR(64) NOT NULL,
	blade VARCHAR(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS loading (
	server_id INT NOT NULL,
	datetime_id DATETIME NOT NULL,
	rows_loaded INT NOT NULL,
	failed INT NOT NULL
);
CREATE TABLE IF NOT EXISTS sessions (
	server_id INT NOT NULL,
	datetime_id DATETIME NOT NULL,
	sessions INT NOT NULL
);
